/*
 * Makes the calculator screen a navigation destination: invoking it renders CalculatorScreen,
 * hands the message callback through unchanged, and wires back to popping the nav back stack.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.CalculatorScreen

class CalculatorRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CalculatorScreen(
            onNavigateBack = { navController.popBackStack() },
            onShowMessage = showMessage
        )
    }
}
