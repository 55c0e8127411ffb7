/*
 * Renders the logcat screen, mapping its back action to a pop of the controller's back stack and
 * forwarding the message callback.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.LogcatScreen

/**
 * The controller is used only to pop back, so this route never navigates forward.
 */
internal class LogcatRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        LogcatScreen(
            { navController.popBackStack() },
            showMessage,
        )
    }
}
