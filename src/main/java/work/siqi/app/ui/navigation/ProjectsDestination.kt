/*
 * Displays the project list for this destination; picking a project pushes a detail route built by
 * SiqiRoutes, and back pops the shared controller's stack.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.projects.ProjectsScreen

class ProjectsDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProjectsScreen(
            onNavigateBack = navController::popBackStack,
            onOpenProjectDetail = { projectId -> navController.navigate(SiqiRoutes.projectDetail(projectId)) },
            onShowMessage = showMessage,
        )
    }
}
