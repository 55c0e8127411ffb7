/*
 * Immutable record of one permission check, pairing its granted flag with display text.
 */
package work.siqi.app.data.system

data class AppPermissionCheckItem(
    val id: String,
    val title: String,
    val description: String,
    val granted: Boolean,
    val statusLabel: String,
    val actionHint: String
)
