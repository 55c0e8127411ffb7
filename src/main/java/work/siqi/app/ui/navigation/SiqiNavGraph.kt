/*
 * Hosts the app's whole navigation graph inside an adaptive scaffold, with one NavController,
 * snackbar host and coroutine scope shared by every screen through callbacks. A route requested
 * from outside is navigated to in an effect, and then its consumption is reported back. The
 * current back-stack route decides three things: which top-level item is selected, whether the
 * navigation chrome shows, and what the extra detail pane shows. Top-level switches pop to the
 * start destination and save and restore per-tab state. All other opens push a single-top copy
 * onto the current stack, so Back returns to the caller.
 */
package work.siqi.app.ui.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch

/**
 * pendingTargetRoute is null when there is nothing to open, and onTargetRouteConsumed defaults to
 * a no-op for callers that never pass a target.
 */
@Composable
fun SiqiApp(
    layoutMode: SiqiLayoutMode,
    pendingTargetRoute: String? = null,
    onTargetRouteConsumed: () -> Unit = {}
) {
    // The controller, snackbar state and scope are remembered, so they survive recomposition. The
    // scope is cancelled when SiqiApp leaves the composition.
    val navController = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // 外部请求的跳转目标，跳转后通知已消费
    LaunchedEffect(pendingTargetRoute) {
        // Null, empty or whitespace-only targets become "" and are ignored without reporting
        // consumption. For example, " settings " becomes "settings".
        val t = pendingTargetRoute?.trim().orEmpty()
        if (t.isNotEmpty()) {
            // The effect is keyed on pendingTargetRoute, so it reruns only when the value changes.
            // Repeating the same route without clearing it first does not navigate again.
            navController.navigate(t) { launchSingleTop = true }
            // This runs only after navigate returns. If navigate throws for a route the graph
            // lacks, consumption is not reported.
            onTargetRouteConsumed()
        }
    }

    // Reading the back stack as state recomposes this function on every navigation, which keeps
    // the selection, nav visibility and detail meta current.
    val currentBackStackEntry = navController.currentBackStackEntryAsState().value
    // This is the destination's route pattern, such as "chat/{sessionId}", not the filled-in path.
    val currentRoute = currentBackStackEntry?.destination?.route
    val selectedTopLevelRoute = SiqiRoutes.resolveTopLevelRoute(currentRoute)
    // The route is null before the graph has a current entry, and the navigation is shown then.
    // Patterns outside topLevelRoutes, such as "dev/http", hide it.
    val shouldShowAdaptiveNavigation = currentRoute == null || currentRoute in SiqiRoutes.topLevelRoutes

    // Showing a snackbar suspends, so each message gets its own coroutine in the composition scope
    // and the caller is never blocked.
    val showMessage: (String) -> Unit = { message ->
        scope.launch {
            snackbarHostState.showSnackbarMessage(message)
        }
    }

    // Pops everything above the start destination ("home") and saves that state. restoreState
    // brings back the target's saved stack, so each tab keeps its own history across switches.
    val navigateTopLevel: (String) -> Unit = { route ->
        navController.navigate(route) {
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }

    // Pushes onto the current stack without popping. launchSingleTop only stops a duplicate when
    // the same destination is already on top.
    val navigateSingleTop: (String) -> Unit = { route ->
        navController.navigate(route) {
            launchSingleTop = true
        }
    }

    // These shortcuts are shared by the detail pane and several screens, so every path to
    // providers, projects and settings navigates the same way.
    val openProviders = { navigateSingleTop("providers") }
    val openProjects = { navigateSingleTop("projects") }
    val openSettings = { navigateSingleTop("settings") }

    AdaptiveScaffold(
        layoutMode = layoutMode,
        destinations = SiqiRoutes.topLevelNavItems,
        selectedRoute = selectedTopLevelRoute,
        showNavigation = shouldShowAdaptiveNavigation,
        onNavigate = { navigateTopLevel(it.route) },
        snackbarHostState = snackbarHostState,
        extraDetail = {
            DefaultRouteDetailPane(
                meta = SiqiRoutes.detailMetaForRoute(currentRoute),
                onOpenSettings = openSettings,
                onOpenProviders = openProviders
            )
        }
    ) { contentModifier ->
        NavHost(navController, startDestination = "home", modifier = contentModifier) {

            // "home" is the start destination that navigateTopLevel pops back to.
            composable("home") {
                HomeScreen(
                    navController = navController,
                    onOpenProviders = openProviders,
                    onOpenProjects = openProjects,
                    onOpenSettings = openSettings,
                    onOpenRoute = navigateSingleTop,
                    showMessage = showMessage
                )
            }

            // The screen receives no argument value directly; sessionId is held on this
            // destination's back stack entry.
            composable(
                "chat/{sessionId}",
                arguments = listOf(navArgument("sessionId") {
                    type = NavType.StringType
                    // The argument's default is "default" when no value is given.
                    defaultValue = "default"
                })
            ) {
                ChatScreen(
                    navController = navController,
                    onOpenProviders = openProviders,
                    showMessage = showMessage,
                    onOpenRoute = navigateSingleTop
                )
            }

            composable("providers") {
                ProvidersScreen(
                    navController = navController,
                    onOpenRoute = navigateSingleTop,
                    showMessage = showMessage
                )
            }

            composable("projects") {
                ProjectsScreen(
                    navController = navController,
                    showMessage = showMessage
                )
            }

            // projectId has no default, so a matching route must carry a segment after
            // "projects/".
            composable(
                "projects/{projectId}",
                arguments = listOf(navArgument("projectId") { type = NavType.StringType })
            ) {
                ProjectDetailScreen(
                    navController = navController,
                    showMessage = showMessage
                )
            }

            composable("tools") {
                // The tools hub gets only navigateSingleTop, so each "tools/..." route it opens is
                // pushed above it.
                ToolsScreen(onOpenRoute = navigateSingleTop)
            }

            composable("tools/calculator") {
                CalculatorScreen(
                    navController = navController,
                    showMessage = showMessage
                )
            }
            composable("tools/unit") {
                UnitConverterScreen(navController = navController, showMessage = showMessage)
            }
            composable("tools/qr") {
                QrScreen(navController = navController, showMessage = showMessage)
            }
            composable("tools/clipboard") {
                ClipboardScreen(navController = navController, showMessage = showMessage)
            }
            composable("tools/timer") {
                TimerScreen(navController = navController, showMessage = showMessage)
            }
            composable("tools/random") {
                RandomScreen(navController = navController, showMessage = showMessage)
            }
            composable("tools/text") {
                TextToolsScreen(navController = navController, showMessage = showMessage)
            }
            composable("files") {
                // Only a message callback is passed here; this screen gets no controller to
                // navigate with.
                FilesScreen(showMessage = showMessage)
            }
            composable("system") {
                // System and More act as hubs that open other routes single-top.
                SystemScreen(onOpenRoute = navigateSingleTop, showMessage = showMessage)
            }

            composable("more") {
                MoreScreen(onOpenRoute = navigateSingleTop)
            }

            composable("dev") {
                // The dev hub gets both the controller and navigateSingleTop; its "dev/..."
                // sub-routes below are plain destinations.
                DevScreen(
                    navController = navController,
                    onOpenRoute = navigateSingleTop,
                    showMessage = showMessage
                )
            }
            composable("dev/logcat") {
                LogcatScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/device-json") {
                DeviceJsonScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/http") {
                HttpScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/json") {
                JsonScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/regex") {
                RegexScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/color") {
                ColorScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/screen") {
                ScreenInfoScreen(navController = navController, showMessage = showMessage)
            }
            composable("dev/adb-wifi") {
                AdbWifiScreen(navController = navController, showMessage = showMessage)
            }
            composable("tool-calling") {
                ToolCallingScreen(navController = navController, showMessage = showMessage)
            }
            composable("root") {
                RootScreen(navController = navController, showMessage = showMessage)
            }
            // prefillIp is a query argument, so plain "ssh" also matches this destination.
            composable(
                "ssh?prefillIp={prefillIp}",
                arguments = listOf(
                    navArgument("prefillIp") {
                        type = NavType.StringType
                        defaultValue = ""
                        // nullable = true lets the argument be null as well as the empty-string
                        // default.
                        nullable = true
                    }
                )
            ) {
                SshScreen(navController = navController, showMessage = showMessage)
            }
            composable("lan") {
                LanScreen(navController = navController, showMessage = showMessage)
            }
            composable("workflow") {
                WorkflowScreen(navController = navController, showMessage = showMessage)
            }
            composable("plugins") {
                PluginsScreen(navController = navController, showMessage = showMessage)
            }
            composable("widgets") {
                WidgetsScreen(navController = navController, showMessage = showMessage)
            }
            composable("tasks") {
                TasksScreen(navController = navController, showMessage = showMessage)
            }

            // Settings can also be opened from the detail pane through openSettings, which pushes
            // it single-top rather than switching tabs.
            composable("settings") {
                SettingsScreen(
                    navController = navController,
                    onOpenProviders = openProviders,
                    onOpenProjects = openProjects,
                    showMessage = showMessage
                )
            }
        }
    }
}
