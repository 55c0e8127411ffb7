/*
 * Renders the chat screen and turns its navigation requests into back-stack operations, passing
 * the provider and message callbacks through unchanged. Projects are pushed by route, while tool
 * calls go through the single-top navigator.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.chat.ChatScreen

internal class ChatRouteContent(
    private val navController: NavHostController,
    private val onOpenProviders: () -> Unit,
    private val showMessage: (String) -> Unit,
    private val navigateSingleTop: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per navController; the trailing Unit discards popBackStack's Boolean.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // A plain navigate call pushes a new project-detail entry each time, so back returns to
        // chat.
        val onOpenProject = remember(navController) {
            { projectId: String ->
                navController.navigate(SiqiRoutes.projectDetail(projectId))
            }
        }
        // Keyed on navigateSingleTop, so a new navigator function from the caller rebuilds this
        // lambda.
        val onOpenToolCalls = remember(navigateSingleTop) {
            { navigateSingleTop("tool-calling") }
        }
        ChatScreen(onBack, onOpenProviders, onOpenProject, showMessage, onOpenToolCalls)
    }
}
