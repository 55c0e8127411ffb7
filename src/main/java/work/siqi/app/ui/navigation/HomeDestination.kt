/*
 * Supplies the content of the home navigation destination. An instance is a composable function of
 * the animation scope and back stack entry, though it reads neither, and it renders HomeScreen
 * with each callback wired to navigation.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.home.HomeScreen

internal class HomeDestination(
    private val navController: NavHostController,
    private val openProviders: () -> Unit,
    private val openProjects: () -> Unit,
    private val openSettings: () -> Unit,
    private val navigateSingleTop: (String) -> Unit,
    private val showMessage: (String) -> Unit
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Copied to a local so the chat lambda captures only the controller, not this object.
        val navController = navController
        HomeScreen(
            onOpenChat = { navController.navigate(SiqiRoutes.chat(it)) },
            onOpenProviders = openProviders,
            onOpenProjects = openProjects,
            onOpenSettings = openSettings,
            onOpenTasks = { navigateSingleTop("tasks") },
            onShowMessage = showMessage
        )
    }
}
