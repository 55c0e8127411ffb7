/*
 * Renders the clipboard history screen as the content of a navigation destination, forwarding the
 * message callback unchanged and ignoring both invoke arguments.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.ClipboardHistoryScreen

internal class ClipboardHistoryDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A local copy lets the back lambda hold just the controller, not this instance.
        val navController = navController
        ClipboardHistoryScreen(onNavigateBack = { navController.popBackStack() }, onShowMessage = showMessage)
    }
}
