/*
 * Renders the unit converter as a navigation destination's content, taking the transition scope
 * and back stack entry without using them.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.UnitConverterScreen

internal class UnitConverterDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // This local copy keeps the back lambda from capturing this object, and back pops the
        // current entry.
        val navController = navController
        UnitConverterScreen(onNavigateBack = { navController.popBackStack() }, onShowMessage = showMessage)
    }
}
