/*
 * Renders the device JSON screen, binding its back action to a back-stack pop on the given
 * controller and forwarding messages unchanged.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.DeviceJsonScreen

internal class DeviceJsonRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Each back action pops one entry, whichever is on top of the controller's stack at that
        // moment.
        DeviceJsonScreen(
            { navController.popBackStack() },
            showMessage,
        )
    }
}
