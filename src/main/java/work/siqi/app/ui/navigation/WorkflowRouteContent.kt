package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.workflow.WorkflowScreen

/**
 * Renders the workflow screen for a destination, passing it the message callback given at
 * construction and a back action that pops the back stack.
 */
internal class WorkflowRouteContent(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per navController so recompositions reuse one lambda; the trailing Unit
        // discards the Boolean from popBackStack.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        WorkflowScreen(onBack, showMessage)
    }
}
