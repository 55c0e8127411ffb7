/*
 * Renders the JSON formatter screen, connecting its back action to a pop on the controller's back
 * stack and forwarding the message callback unchanged.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.JsonFormatterScreen

internal class JsonFormatterRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only back navigation is offered here; this route gets no single-top navigation callback
        // to hand on.
        JsonFormatterScreen(
            { navController.popBackStack() },
            showMessage,
        )
    }
}
