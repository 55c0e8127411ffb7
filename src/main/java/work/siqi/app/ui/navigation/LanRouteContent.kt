package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.lan.LanScreen

/**
 * Renders the LAN screen and gives it a back action plus a way to open an SSH session for a chosen
 * address.
 */
internal class LanRouteContent(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The trailing Unit discards popBackStack's Boolean result.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        // Pushes the route that SiqiRoutes.ssh builds from the IP, so going back from SSH returns
        // to the LAN screen.
        val onOpenSsh = remember(navController) {
            { ip: String ->
                navController.navigate(SiqiRoutes.ssh(ip))
            }
        }
        LanScreen(onBack, onOpenSsh, showMessage)
    }
}
