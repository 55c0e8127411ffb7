/*
 * Immutable value holding one entry's route, display text, badge and category, with value-based
 * equality and copy.
 */
package work.siqi.app.ui.more

data class MoreModuleEntry(
    val route: String,
    val title: String,
    val description: String,
    val badge: String,
    val category: String
)
