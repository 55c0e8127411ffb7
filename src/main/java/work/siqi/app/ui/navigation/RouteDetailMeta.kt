/*
 * Display metadata for a route: title, phase badge, summary and highlight lines.
 */
package work.siqi.app.ui.navigation

data class RouteDetailMeta(
    val heroSubtitle: String,
    val heroTagLabel: String,
    val heroDescription: String,
    val techHighlights: List<String>
)
