/*
 * Renders the random password screen as the content of a navigation destination; the animation
 * scope and back stack entry are accepted but not read.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.RandomPasswordScreen

internal class RandomPasswordDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val navController = navController
        // Going back pops this entry from the controller's back stack.
        RandomPasswordScreen(onNavigateBack = { navController.popBackStack() }, onShowMessage = showMessage)
    }
}
