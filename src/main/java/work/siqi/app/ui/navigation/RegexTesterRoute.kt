/*
 * Renders the regex tester screen, with its back action popping the controller's back stack and
 * its messages going to the given callback.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.RegexTesterScreen

internal class RegexTesterRoute(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The back lambda comes first and the message callback second, matching the order used by
        // the other tool routes.
        RegexTesterScreen({ navController.popBackStack() }, showMessage)
    }
}
