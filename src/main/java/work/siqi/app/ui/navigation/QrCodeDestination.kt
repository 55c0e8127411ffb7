/*
 * Renders the QR code screen as navigation destination content; the scope and back stack entry it
 * receives go unused, and messages pass straight through.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import work.siqi.app.ui.tools.QrCodeScreen

internal class QrCodeDestination(
    private val navController: NavHostController,
    private val showMessage: (String) -> Unit
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val navController = navController
        // Back pops this entry off the controller's stack.
        QrCodeScreen(onNavigateBack = { navController.popBackStack() }, onShowMessage = showMessage)
    }
}
