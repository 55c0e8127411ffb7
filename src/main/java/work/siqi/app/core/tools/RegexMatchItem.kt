/*
 * Holds one regex match: its position, span, text and capture groups.
 */
package work.siqi.app.core.tools

data class RegexMatchItem(
    val matchIndex: Int,
    val start: Int,
    val endExclusive: Int,
    val matchedText: String,
    val groups: List<String?>
)
