/*
 * Shows the tools screen, which receives only the injected navigateSingleTop function and opens
 * every route through it; this class holds no controller and no back action.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import work.siqi.app.ui.tools.ToolsScreen

class ToolsDestination(
    private val navigateSingleTop: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ToolsScreen(onOpenRoute = navigateSingleTop)
    }
}
