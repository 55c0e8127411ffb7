/*
 * Display metadata for a route: title, phase badge, summary and highlight lines.
 */
package work.siqi.app.ui.navigation

data class RouteDetailMeta(
    val title: String,
    val phaseBadge: String,
    val summary: String,
    val highlights: List<String>
)
