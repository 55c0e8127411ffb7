/*
 * Renders the screen-info developer screen for a navigation destination, passing it the shared
 * message callback and a back action that pops the navigation back stack.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.ScreenInfoScreen

internal class ScreenInfoRouteContent(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per navController so recompositions reuse one lambda; the trailing Unit drops
        // popBackStack's Boolean result.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        ScreenInfoScreen(onBack, showMessage)
    }
}
