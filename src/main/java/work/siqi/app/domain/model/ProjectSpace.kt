/*
 * Holds a project's prompt preset and knowledge note, and merges them into one effective system
 * prompt string.
 */
package work.siqi.app.domain.model

/**
 * 项目空间：持有"系统提示词预设 + 知识备注"两个项目级资源，
 * 它们经由 [buildEffectiveSystemPrompt] 合并进对话的有效系统提示词。
 */
data class ProjectSpace(
    val id: String,
    val name: String,
    val description: String,
    /** 项目级系统提示词预设；空则回退到 fallbackPrompt。 */
    val systemPrompt: String,
    /** 知识备注；作为"项目知识与约束"段拼入系统提示词。 */
    val knowledge: String,
    val createdAt: Long,
    val updatedAt: Long
) {
    /**
     * 把项目级预设与备注拼进有效系统提示词：
     * 基础（项目提示词为空则用 [fallbackPrompt]）+ 项目知识与约束段。
     */
    fun buildEffectiveSystemPrompt(fallbackPrompt: String): String {
        // A blank preset falls back to the trimmed fallback, e.g. systemPrompt "  " with fallback
        // " Be brief" gives base "Be brief".
        val base = systemPrompt.trim().ifEmpty { fallbackPrompt.trim() }
        val know = knowledge.trim()
        // A blank note returns the base alone, so no empty section header is appended.
        return if (know.isNotEmpty()) {
            "$base\n\n【项目知识与约束备注（$name）】\n$know"
        } else base
    }
}
