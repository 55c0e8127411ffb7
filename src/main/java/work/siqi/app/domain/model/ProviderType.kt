/*
 * Enumerates provider kinds, each with a display label, default base URL and whether an API key is
 * required.
 */
package work.siqi.app.domain.model

/**
 * Provider 类型。
 */
enum class ProviderType(val displayName: String, val defaultBaseUrl: String, val requiresApiKey: Boolean) {
    OPENAI_COMPATIBLE("OpenAI 兼容", "https://api.openai.com/v1", true),
    DEEPSEEK("DeepSeek", "https://api.deepseek.com/v1", true),
    ANTHROPIC("Anthropic", "https://api.anthropic.com/v1", true),
    GOOGLE_GEMINI("Google Gemini", "https://generativelanguage.googleapis.com/v1beta", true),
    LOCAL_MOCK("本地模拟", "local://mock", false);

    /**
     * Matching uses constant names, not display labels, so null, "OpenAI 兼容" or any unknown text
     * yields OPENAI_COMPATIBLE.
     */
    companion object {
        /** 按名称（忽略大小写）查找；找不到时回退到 OPENAI_COMPATIBLE。 */
        fun fromName(name: String?): ProviderType =
            entries.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: OPENAI_COMPATIBLE
    }
}
