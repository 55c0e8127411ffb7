/*
 * Shows the settings screen for this destination and forwards its links outward: providers and
 * projects open through callbacks given to the constructor, so this class names none of their
 * routes.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.settings.SettingsScreen

class SettingsDestination(
    private val navController: NavHostController,
    private val openProviders: () -> Unit,
    private val openProjects: () -> Unit,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops the stack; the other callbacks pass through unchanged.
        SettingsScreen(
            onNavigateBack = navController::popBackStack,
            onOpenProviders = openProviders,
            onOpenProjects = openProjects,
            onShowMessage = showMessage,
        )
    }
}
