/*
 * Handles a request to load an external plugin package without ever loading it.
 * inspectExternalPackage always returns an error: an empty path is a validation error, and a path
 * that does not exist is a storage error. Any existing file is refused as unauthorized, with the
 * capability notice in the message.
 */
package work.siqi.app.core.plugin

import java.io.File

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult

/**
 * 动态插件加载能力的安全预留入口。
 *
 * 当前仅开放「内置真实插件」与「受限声明式脚本（Safe DSL）」。
 * DexClassLoader 签名校验沙箱与独立 JS/Rhino 运行时尚未启用，严禁且不会加载任意第三方 APK/DEX。
 */
object DynamicPluginLoaderSkeleton {

    const val CAPABILITY_NOTICE: String =
        "动态加载能力待完善：当前仅支持「内置真实插件」与「受限声明式脚本（Safe DSL）」；" +
            "DexClassLoader 签名校验沙箱与独立 JS/Rhino 运行时尚未开放，严禁且不会加载任意第三方 APK/DEX。"

    /**
     * @param path 待检视的外部插件包路径（仅检查文件是否存在，不执行、不加载 DEX）。
     */
    fun inspectExternalPackage(path: String): AppResult<PluginManifest> {
        val trimmed = path.trim()
        if (trimmed.isEmpty()) {
            return AppResult.Error(AppError.Validation("外部插件路径不能为空"))
        }
        val file = File(trimmed)
        if (!file.exists()) {
            return AppResult.Error(
                AppError.Storage("未找到插件文件：$trimmed（且外部 DEX/JS 动态加载待完善）"),
            )
        }
        // Only the file name, not the full path, appears in the refusal message.
        return AppResult.Error(
            AppError.Unauthorized(
                "安全拦截：$CAPABILITY_NOTICE（已拒绝动态加载 ${file.name}）",
            ),
        )
    }
}
