/*
 * Connects the host graph to the tasks screen, giving it a back action bound to the shared
 * controller and the caller's message display.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tasks.TasksScreen

class TasksDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The method reference is bound to this particular controller instance.
        TasksScreen(
            onNavigateBack = navController::popBackStack,
            onShowMessage = showMessage,
        )
    }
}
