/*
 * Selectable system prompt presets, each pairing a persisted storage key, a label for display and
 * built-in prompt text. fromStorageValue maps a stored key back to its preset.
 */
package work.siqi.app.domain.model

enum class SystemPromptPreset(
    val storageValue: String,
    val displayName: String,
    val defaultPrompt: String
) {
    DEFAULT(
        storageValue = "default",
        displayName = "默认",
        defaultPrompt = "你是思祈.Work 内置的专业中文 AI 工作台助手，回答准确、结构清晰、注重工程实用性。"
    ),
    CONCISE(
        storageValue = "concise",
        displayName = "简洁",
        defaultPrompt = "你是思祈.Work 的高效中文助手。请直接给出核心结论、代码或关键步骤，避免冗余寒暄，言简意赅。"
    ),
    DETAILED(
        storageValue = "detailed",
        displayName = "详细",
        defaultPrompt = "你是思祈.Work 的深度工程分析专家。请分步骤详尽阐述问题背景、方案权衡、实现示例与边界注意事项，输出结构化中文回答。"
    ),
    /**
     * Unlike the other presets, CUSTOM has an empty defaultPrompt.
     */
    CUSTOM(
        storageValue = "custom",
        displayName = "自定义",
        defaultPrompt = ""
    );

    companion object {
        fun fromStorageValue(value: String?): SystemPromptPreset {
            // A null or unknown value matches no entry, because String.equals with a null argument
            // returns false, so the result is DEFAULT. Case is ignored, so "CONCISE" still maps to
            // CONCISE.
            return entries.firstOrNull { it.storageValue.equals(value, ignoreCase = true) } ?: DEFAULT
        }
    }
}
