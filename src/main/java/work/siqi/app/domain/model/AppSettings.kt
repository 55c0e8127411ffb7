/*
 * Holds chat and display preferences with defaults, and derives the system prompt from the chosen
 * preset or custom text.
 */
package work.siqi.app.domain.model

data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val defaultProviderId: String = "",
    val streamResponseEnabled: Boolean = true,
    val autoCompressContext: Boolean = true,
    val compactDensity: Boolean = true,
    val temperature: Float = 0.7f,
    val maxTokens: Int = 2048,
    val systemPromptPreset: SystemPromptPreset = SystemPromptPreset.DEFAULT,
    val customSystemPrompt: String = "",
    val enterToSend: Boolean = false,
    val autoExecuteToolCalls: Boolean = true,
    val enableToolCallingInChat: Boolean = true
) {
    fun resolvedSystemPrompt(): String {
        return when (systemPromptPreset) {
            // Custom text is trimmed; if that leaves it empty, such as "  ", the DEFAULT preset's
            // prompt is used instead.
            SystemPromptPreset.CUSTOM -> customSystemPrompt.trim().ifEmpty { SystemPromptPreset.DEFAULT.defaultPrompt }
            else -> systemPromptPreset.defaultPrompt
        }
    }
}
