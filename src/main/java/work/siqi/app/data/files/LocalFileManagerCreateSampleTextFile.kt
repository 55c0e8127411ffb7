/*
 * Writes text to a file in parentDir, using a timestamped name when the trimmed name is empty.
 */
package work.siqi.app.data.files

import java.io.File

internal suspend fun createSampleTextFile(fileName: String, parentDir: File, content: String) = runCatching {
    val safeName = fileName.trim().ifEmpty { "新建笔记_${System.currentTimeMillis()}.txt" }
    val target = File(parentDir, safeName)
    target.writeText(content)
    target
}
