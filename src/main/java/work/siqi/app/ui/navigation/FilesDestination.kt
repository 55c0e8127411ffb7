/*
 * Renders the files screen as navigation destination content; unlike the tool destinations it
 * holds no controller and offers no back callback, passing only showMessage.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import work.siqi.app.ui.files.FilesScreen

internal class FilesDestination(
    private val showMessage: (String) -> Unit
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        FilesScreen(onShowMessage = showMessage)
    }
}
