/*
 * The layout mode SiqiApp takes: the window's width class, which AdaptiveScaffold turns into a
 * bottom bar (compact), a rail (medium) or a rail with a detail pane (expanded).
 */
package work.siqi.app.ui.navigation

import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass

typealias SiqiLayoutMode = WindowWidthSizeClass
