/*
 * Renders the ADB-over-Wi-Fi screen for a destination, passing it the message callback given at
 * construction and a back action that pops the back stack.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.dev.AdbWifiScreen

internal class AdbWifiRouteContent(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Remembered per navController so recompositions reuse the same lambda; the trailing Unit
        // discards the Boolean from popBackStack.
        val onBack = remember(navController) { { navController.popBackStack(); Unit } }
        AdbWifiScreen(onBack, showMessage)
    }
}
