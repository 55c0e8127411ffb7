/*
 * Renders the HTTP tester screen as a destination whose back action pops the controller's back
 * stack and whose messages go to the given callback.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.HttpTesterScreen

internal class HttpTesterRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The pop is wrapped in a lambda so it runs on each call rather than once when this route
        // composes.
        HttpTesterScreen(
            { navController.popBackStack() },
            showMessage,
        )
    }
}
