/*
 * Compiles a pattern with the chosen flags, lists up to 500 matches with their groups, and can
 * also apply a replacement; any exception thrown along the way becomes an Invalid result.
 */
package work.siqi.app.core.tools

/**
 * 开发者工具：正则引擎结果。
 */
sealed class RegexEvalResult {
    data class Valid(
        val matches: List<RegexMatchItem>,
        val replaced: String?
    ) : RegexEvalResult()

    data class Invalid(val message: String) : RegexEvalResult()
}

object RegexTesterEngine {

    fun evaluate(
        pattern: String,
        input: String,
        ignoreCase: Boolean = false,
        multiline: Boolean = false,
        dotMatchesAll: Boolean = false,
        replacement: String? = null
    ): RegexEvalResult {
        // An empty pattern compiles nothing, so the flags are ignored and there are no matches;
        // replaced is the unchanged input when a replacement is given, otherwise null.
        if (pattern.isEmpty()) {
            return RegexEvalResult.Valid(emptyList(), replacement?.let { input })
        }
        val options = buildSet {
            if (ignoreCase) add(RegexOption.IGNORE_CASE)
            if (multiline) add(RegexOption.MULTILINE)
            if (dotMatchesAll) add(RegexOption.DOT_MATCHES_ALL)
        }
        return try {
            val regex = Regex(pattern, options)
            // matchIndex counts from 1, and endExclusive is range.last + 1, so a match of "ab" at
            // 3 spans 3 to 5; empty and non-participating groups both become null.
            val matches = regex.findAll(input)
                .take(500)
                .mapIndexed { index, match ->
                    RegexMatchItem(
                        matchIndex = index + 1,
                        start = match.range.first,
                        endExclusive = match.range.last + 1,
                        matchedText = match.value,
                        groups = match.groupValues.drop(1).map { g ->
                            g.ifEmpty { null }
                        }
                    )
                }
                .toList()
            // If the replacement itself throws, replaced is null but the result stays Valid.
            val replaced = replacement?.let {
                runCatching { regex.replace(input, it) }.getOrNull()
            }
            RegexEvalResult.Valid(matches, replaced)
        } catch (e: Exception) {
            RegexEvalResult.Invalid("正则表达式语法错误：" + (e.message ?: "无法编译"))
        }
    }
}
