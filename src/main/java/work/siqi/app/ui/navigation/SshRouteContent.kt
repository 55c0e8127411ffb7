package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.ssh.SshScreen

/**
 * Renders the SSH screen for a destination, passing it the message callback given at construction
 * and a back action that pops the back stack.
 */
internal class SshRouteContent(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per navController so recompositions reuse one lambda; the trailing Unit
        // discards popBackStack's Boolean.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        SshScreen(onBack, showMessage)
    }
}
