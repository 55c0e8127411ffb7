/*
 * Renders the color tool screen as a destination, turning its back action into a pop of the
 * controller's back stack and forwarding messages.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.ColorToolScreen

internal class ColorToolRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The pop runs only when the screen calls the lambda, never while this route is composing.
        ColorToolScreen({ navController.popBackStack() }, showMessage)
    }
}
