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
import kotlinx.coroutines.flow.first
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
            // The graph is set while the scaffold lays out its content, which can come after this
            // effect starts; its first back-stack entry shows that it is set.
            navController.currentBackStackEntryFlow.first()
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
            showMessageSnackbar(snackbarHostState, message)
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
        windowSizeClass = layoutMode,
        navItems = SiqiRoutes.topLevelNavItems,
        selectedTopRoute = selectedTopLevelRoute,
        showBottomBarOnCompact = shouldShowAdaptiveNavigation,
        onSelectTopItem = { navigateTopLevel(it.route) },
        snackbarHostState = snackbarHostState,
        detailPane = {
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
                HomeDestination(navController, openProviders, openProjects, openSettings, navigateSingleTop, showMessage)(this, it)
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
                ChatRouteContent(navController, openProviders, showMessage, navigateSingleTop)(this, it)
            }

            composable("providers") {
                ProvidersDestination(navController, navigateSingleTop, showMessage)(this, it)
            }

            composable("projects") {
                ProjectsDestination(navController, showMessage)(this, it)
            }

            // projectId has no default, so a matching route must carry a segment after
            // "projects/".
            composable(
                "projects/{projectId}",
                arguments = listOf(navArgument("projectId") { type = NavType.StringType })
            ) {
                ProjectDetailDestination(navController, showMessage)(this, it)
            }

            composable("tools") {
                // The tools hub gets only navigateSingleTop, so each "tools/..." route it opens is
                // pushed above it.
                ToolsDestination(navigateSingleTop)(this, it)
            }

            composable("tools/calculator") {
                CalculatorRoute(navController, showMessage)(this, it)
            }
            composable("tools/unit") {
                UnitConverterDestination(navController, showMessage)(this, it)
            }
            composable("tools/qr") {
                QrCodeDestination(navController, showMessage)(this, it)
            }
            composable("tools/clipboard") {
                ClipboardHistoryDestination(navController, showMessage)(this, it)
            }
            composable("tools/timer") {
                TimerDestination(navController, showMessage)(this, it)
            }
            composable("tools/random") {
                RandomPasswordDestination(navController, showMessage)(this, it)
            }
            composable("tools/text") {
                TextToolsDestination(navController, showMessage)(this, it)
            }
            composable("files") {
                // Only a message callback is passed here; this screen gets no controller to
                // navigate with.
                FilesDestination(showMessage)(this, it)
            }
            composable("system") {
                // System and More act as hubs that open other routes single-top.
                SystemRoute(navigateSingleTop, showMessage)(this, it)
            }

            composable("more") {
                MoreRoute(navigateSingleTop)(this, it)
            }

            composable("dev") {
                // The dev hub gets both the controller and navigateSingleTop; its "dev/..."
                // sub-routes below are plain destinations.
                DevRoute(navController, navigateSingleTop, showMessage)(this, it)
            }
            composable("dev/logcat") {
                LogcatRoute(navController, showMessage)(this, it)
            }
            composable("dev/device-json") {
                DeviceJsonRoute(navController, showMessage)(this, it)
            }
            composable("dev/http") {
                HttpTesterRoute(navController, showMessage)(this, it)
            }
            composable("dev/json") {
                JsonFormatterRoute(navController, showMessage)(this, it)
            }
            composable("dev/regex") {
                RegexTesterRoute(navController, showMessage)(this, it)
            }
            composable("dev/color") {
                ColorToolRoute(navController, showMessage)(this, it)
            }
            composable("dev/screen") {
                ScreenInfoRouteContent(navController, showMessage)(this, it)
            }
            composable("dev/adb-wifi") {
                AdbWifiRouteContent(navController, showMessage)(this, it)
            }
            composable("tool-calling") {
                ToolCallingRouteContent(navController, showMessage)(this, it)
            }
            composable("root") {
                RootRouteContent(navController, showMessage)(this, it)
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
                SshRouteContent(navController, showMessage)(this, it)
            }
            composable("lan") {
                LanRouteContent(navController, showMessage)(this, it)
            }
            composable("workflow") {
                WorkflowRouteContent(navController, showMessage)(this, it)
            }
            composable("plugins") {
                PluginsDestination(navController, showMessage)(this, it)
            }
            composable("widgets") {
                WidgetsDestination(navController, showMessage)(this, it)
            }
            composable("tasks") {
                TasksDestination(navController, showMessage)(this, it)
            }

            // Settings can also be opened from the detail pane through openSettings, which pushes
            // it single-top rather than switching tabs.
            composable("settings") {
                SettingsDestination(navController, openProviders, openProjects, showMessage)(this, it)
            }
        }
    }
}
