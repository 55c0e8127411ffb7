/*
 * Pairs each chat message role with the string used by the API and a display label.
 */
package work.siqi.app.domain.model

enum class MessageRole(
    val apiValue: String,
    val displayName: String
) {
    SYSTEM("system", "系统"),
    USER("user", "用户"),
    ASSISTANT("assistant", "助手"),
    TOOL("tool", "工具");

    companion object {
        fun fromApiValue(value: String): MessageRole {
            // Matching ignores case, so "Assistant" gives ASSISTANT, and any unrecognised value
            // such as "bot" falls back to USER.
            return entries.firstOrNull { it.apiValue.equals(value, ignoreCase = true) } ?: USER
        }
    }
}
