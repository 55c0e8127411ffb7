/*
 * Shows one project's detail screen and sends its chat action to a chat route keyed by session id,
 * built with SiqiRoutes and pushed on the shared controller.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.projects.ProjectDetailScreen

class ProjectDetailDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProjectDetailScreen(
            onNavigateBack = navController::popBackStack,
            onOpenChat = { sessionId -> navController.navigate(SiqiRoutes.chat(sessionId)) },
            onShowMessage = showMessage,
        )
    }
}
