/*
 * Renders the system screen as a destination, binding three of its callbacks to single-top
 * navigations to fixed route strings and forwarding the message callback unchanged.
 */
package work.siqi.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import work.siqi.app.ui.system.SystemScreen

internal class SystemRoute(
    private val navigateSingleTop: (String) -> Unit,
    private val showMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The arguments are positional, so reordering these lambdas changes which route each
        // screen action opens.
        SystemScreen(
            { navigateSingleTop("root") },
            { navigateSingleTop("dev") },
            { navigateSingleTop("tasks") },
            showMessage,
        )
    }
}
