/*
 * Chooses a navigation layout from the window width class: compact windows get a Scaffold with an
 * optional bottom bar, while medium and expanded windows get a side rail next to the content.
 * Expanded windows also get a fixed-width detail pane, but only when the caller supplies one. The
 * caller owns the selection state: each item's route is compared with selectedTopRoute, and taps
 * are only reported through onSelectTopItem. Content is passed as a lambda that receives a
 * Modifier, so each branch decides how the content is sized and padded. DefaultRouteDetailPane
 * renders a RouteDetailMeta as a scrollable column that can fill the detailPane slot.
 */
package work.siqi.app.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import work.siqi.app.ui.theme.SiqiBottomBar
import work.siqi.app.ui.theme.SiqiNavItem
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag

/**
 * The content lambda must apply the Modifier it receives. In compact mode that Modifier carries
 * the Scaffold's inner padding. In rail mode it carries only fillMaxSize, because the padding is
 * already applied to the surrounding Row.
 */
@Composable
fun AdaptiveScaffold(
    windowSizeClass: WindowWidthSizeClass,
    navItems: List<SiqiNavItem>,
    selectedTopRoute: String,
    showBottomBarOnCompact: Boolean,
    onSelectTopItem: (SiqiNavItem) -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    detailPane: (@Composable () -> Unit)? = null,
    content: @Composable (Modifier) -> Unit,
) {
    when (windowSizeClass) {
        WindowWidthSizeClass.Compact -> {
            // The insets are set to safeDrawing, so innerPadding covers the system bars plus the
            // bottom bar's height when the bar is shown. This keeps the content clear of both.
            Scaffold(
                modifier = modifier.fillMaxSize(),
                bottomBar = {
                    if (showBottomBarOnCompact) {
                        SiqiBottomBar(navItems, selectedTopRoute, onSelectTopItem)
                    }
                },
                snackbarHost = { SnackbarHost(snackbarHostState) },
                containerColor = MaterialTheme.colorScheme.background,
                contentWindowInsets = WindowInsets.safeDrawing,
            ) { innerPadding ->
                content(Modifier.fillMaxSize().padding(innerPadding))
            }
        }

        // Medium and Expanded share the rail layout, and this branch has no bottom bar, so the
        // rail is the only navigation shown. Medium never shows the detail pane.
        WindowWidthSizeClass.Medium, WindowWidthSizeClass.Expanded -> {
            // Expanded with a non-null detailPane gives true, and Expanded with a null detailPane
            // gives false. Medium always gives false, whatever detailPane holds.
            val showDetailPane = windowSizeClass == WindowWidthSizeClass.Expanded && detailPane != null
            Scaffold(
                modifier = modifier.fillMaxSize(),
                snackbarHost = { SnackbarHost(snackbarHostState) },
                containerColor = MaterialTheme.colorScheme.background,
                contentWindowInsets = WindowInsets.safeDrawing,
            ) { innerPadding ->
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                ) {
                    // The rail comes first in the Row, so it sits at the start edge. It sits
                    // inside the inner padding that the Row applies.
                    SiqiNavigationRail(
                        items = navItems,
                        selectedRoute = selectedTopRoute,
                        onSelect = onSelectTopItem,
                    )
                    VerticalDivider(
                        thickness = 1.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                    )
                    // weight(1f) gives the content all the width left after the rail and dividers,
                    // and after the 320dp pane and its divider when the pane is shown.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                    ) {
                        content(Modifier.fillMaxSize())
                    }

                    if (showDetailPane) {
                        VerticalDivider(
                            thickness = 1.dp,
                            color = MaterialTheme.colorScheme.outlineVariant,
                        )
                        // The pane keeps a fixed 320dp width at any expanded window size. It draws
                        // the surface colour behind itself and pads its end side by the
                        // safeDrawing inset.
                        Box(
                            modifier = Modifier
                                .width(320.dp)
                                .fillMaxHeight()
                                .background(MaterialTheme.colorScheme.surface)
                                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.End)),
                        ) {
                            // This runs only when showDetailPane is true, which requires
                            // detailPane to be non-null.
                            detailPane.invoke()
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SiqiNavigationRail(
    items: List<SiqiNavItem>,
    selectedRoute: String,
    onSelect: (SiqiNavItem) -> Unit,
) {
    // The header shows the app name, then an 8dp box with 8dp of top padding, placed above the
    // items. The inner box fills it less 1dp on each side.
    NavigationRail(
        containerColor = MaterialTheme.colorScheme.surface,
        header = {
            AdaptiveScaffoldSingletons.`lambda-1`(this)
            Box(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .size(8.dp),
            ) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .padding(1.dp),
                )
            }
        },
    ) {
        // Items appear in list order. An item is selected when its route string equals
        // selectedRoute. If no route matches, nothing is highlighted, and if two items share the
        // matching route, both are highlighted.
        items.forEach { item ->
            val selected = item.route == selectedRoute
            // A selected item swaps to selectedIcon. The label doubles as the icon's content
            // description and is clipped to one line with an ellipsis. Tapping an item only calls
            // onSelect and does not change the selection here.
            NavigationRailItem(
                selected = selected,
                onClick = { onSelect(item) },
                icon = {
                    Icon(
                        imageVector = if (selected) item.selectedIcon else item.icon,
                        contentDescription = item.label,
                        modifier = Modifier.size(20.dp),
                    )
                },
                label = {
                    Text(
                        text = item.label,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelMedium,
                    )
                },
                colors = NavigationRailItemDefaults.colors(
                    selectedIconColor = MaterialTheme.colorScheme.primary,
                    selectedTextColor = MaterialTheme.colorScheme.primary,
                    indicatorColor = MaterialTheme.colorScheme.primaryContainer,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
                ),
            )
        }
    }
}

/**
 * Shows the meta's phase badge, title, summary and highlights. The two buttons only forward to the
 * given callbacks and keep no state.
 */
@Composable
fun DefaultRouteDetailPane(
    meta: RouteDetailMeta,
    onOpenSettings: () -> Unit,
    onOpenProviders: () -> Unit,
) {
    // verticalScroll comes before padding, so the 16dp padding is part of the scrolled content and
    // scrolls with it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // SpaceBetween pushes the status tag to the far end of the row, opposite the heading.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "详情面板",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            SiqiStatusTag(meta.heroTagLabel)
        }

        Text(
            text = meta.heroSubtitle,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = meta.heroDescription,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        HorizontalDivider(
            thickness = 1.dp,
            color = MaterialTheme.colorScheme.outlineVariant,
        )

        Text(
            text = "核心能力与特性",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        SiqiPanel {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each highlight becomes one line with a bullet in front. An empty list leaves the
                // panel holding only its 12dp padding.
                meta.techHighlights.forEach { item ->
                    Text(
                        text = "• $item",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }

        // The column's 12dp spacing also applies on both sides of this spacer. The gap between the
        // panel and the first button is therefore 12 + 4 + 12 = 28dp.
        Spacer(modifier = Modifier.height(4.dp))

        // Both buttons fill the width and use the small shape, so they stack as equal-width rows.
        OutlinedButton(
            onClick = onOpenSettings,
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            content = AdaptiveScaffoldSingletons.`lambda-2`,
        )
        OutlinedButton(
            onClick = onOpenProviders,
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.small,
            content = AdaptiveScaffoldSingletons.`lambda-3`,
        )
    }
}
