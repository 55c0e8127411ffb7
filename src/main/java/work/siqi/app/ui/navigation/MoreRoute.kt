/*
 * Renders the more screen as a destination and hands it the shared single-top navigation function,
 * so the screen supplies its own route strings.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import work.siqi.app.ui.more.MoreScreen

internal class MoreRoute(private val navigateSingleTop: (String) -> Unit) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        MoreScreen(navigateSingleTop)
    }
}
