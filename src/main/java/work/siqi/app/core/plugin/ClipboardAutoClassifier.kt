/*
 * Guesses a clipboard entry's category from its text alone, using fixed regexes and substring
 * checks. classify tests the trimmed text against each category in a fixed priority order, returns
 * the first hit and falls back to TEXT.
 */
package work.siqi.app.core.plugin

/**
 * 离线剪切板智能预分类器（无网络、无第三方库）。
 */
object ClipboardAutoClassifier {

    enum class Category(val label: String) {
        URL("网址链接"),
        JSON("JSON 数据"),
        CODE("代码片段"),
        CONTACT("邮箱/手机号"),
        TEXT("普通文本"),
    }

    private val urlRegex = Regex("""https?://\S+""", RegexOption.IGNORE_CASE)

    private val emailRegex = Regex("""[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\.[a-zA-Z]{2,}""")

    /** 手机号：1[3-9] 后接 9 位数字，前后不可紧邻其它数字。 */
    private val phoneRegex = Regex("""(?<!\d)1[3-9]\d{9}(?!\d)""")

    private val codeKeywords = listOf(
        "fun ", "class ", "import ", "val ", "const ",
        "function ", "SELECT ", "def ", "->",
    )

    /**
     * 按优先级判定类型：JSON → URL → 邮箱/手机号 → 代码关键字 → 普通文本。
     */
    fun classify(content: String): Category {
        val trimmed = content.trim()
        if (trimmed.isEmpty()) return Category.TEXT
        if ((trimmed.startsWith("{") && trimmed.endsWith("}")) ||
            (trimmed.startsWith("[") && trimmed.endsWith("]"))
        ) return Category.JSON
        if (urlRegex.containsMatchIn(trimmed)) return Category.URL
        if (emailRegex.containsMatchIn(trimmed) || phoneRegex.containsMatchIn(trimmed)) {
            return Category.CONTACT
        }
        // Keyword checks are case-sensitive, so select * from t is not caught by SELECT.
        if (codeKeywords.any { trimmed.contains(it) } || trimmed.contains("();")) {
            return Category.CODE
        }
        return Category.TEXT
    }
}
