/*
 * Renders the developer screen, wiring its back action to a pop of the controller's back stack and
 * forwarding the navigation and message callbacks unchanged.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.DevScreen

internal class DevRoute(
    private val navController: NavHostController,
    private val navigateSingleTop: (String) -> Unit,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The lambda delays the pop until the screen calls it, so nothing is popped during
        // composition.
        DevScreen(
            { navController.popBackStack() },
            navigateSingleTop,
            showMessage,
        )
    }
}
