/*
 * Renders the text tools screen as navigation destination content, passing showMessage through and
 * ignoring the scope and back stack entry.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.TextToolsScreen

internal class TextToolsDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Copied locally so the back lambda, which pops the stack, captures only the controller.
        val navController = navController
        TextToolsScreen(onNavigateBack = { navController.popBackStack() }, onShowMessage = showMessage)
    }
}
