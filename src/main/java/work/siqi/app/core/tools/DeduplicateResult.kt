/*
 * Outcome of TextAndJsonTools.deduplicateLines: the joined unique lines and the line counts before
 * and after.
 */
package work.siqi.app.core.tools

data class DeduplicateResult(
    val output: String,
    val inputLines: Int,
    val outputLines: Int,
    val removedLines: Int,
)
