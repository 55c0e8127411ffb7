/*
 * Creates one local folder under parentDir, rejecting blank, slash-containing or existing names,
 * and returns the new File in a Result.
 */
package work.siqi.app.data.files

import java.io.File

internal suspend fun createLocalFolder(
    folderName: String,
    parentDir: File,
) = runCatching {
    val name = folderName.trim()
    require(name.isNotEmpty() && !name.contains('/')) { "文件夹名称不合法" }
    val target = File(parentDir, name)
    check(!target.exists()) { "同名文件或目录已存在" }
    check(target.mkdirs()) { "创建目录失败，请检查写入权限" }
    target
}
