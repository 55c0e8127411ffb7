/*
 * Renders the timer screen as navigation destination content, matching the composable signature a
 * destination expects while leaving scope and entry unused.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.TimerScreen

internal class TimerDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val navController = navController
        // Back pops the top entry, returning to the screen beneath it.
        TimerScreen(onNavigateBack = { navController.popBackStack() }, onShowMessage = showMessage)
    }
}
