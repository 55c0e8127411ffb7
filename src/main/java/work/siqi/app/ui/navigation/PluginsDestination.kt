/*
 * Turns this navigation destination into the plugins screen, wiring its back action to the shared
 * controller and passing messages to the caller's handler.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.plugins.PluginsScreen

class PluginsDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the current entry off the controller's stack.
        PluginsScreen(
            onNavigateBack = navController::popBackStack,
            onShowMessage = showMessage,
        )
    }
}
