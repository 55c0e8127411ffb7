/*
 * Renders the widgets screen when the host reaches this destination; the constructor captures the
 * controller and message handler, and each composition hands them to the screen.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.widgets.WidgetsScreen

class WidgetsDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back calls popBackStack and returns to the previous entry.
        WidgetsScreen(
            onNavigateBack = navController::popBackStack,
            onShowMessage = showMessage,
        )
    }
}
