/*
 * Renders the providers screen and lets it jump to chat through the injected navigateSingleTop
 * function, while back still pops the controller's stack directly.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.providers.ProvidersScreen

class ProvidersDestination(
    private val navController: NavHostController,
    private val navigateSingleTop: (String) -> Unit,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProvidersScreen(
            onNavigateBack = navController::popBackStack,
            onOpenChat = { navigateSingleTop("chat/default") },
            onShowMessage = showMessage,
        )
    }
}
