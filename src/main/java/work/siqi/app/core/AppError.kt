package work.siqi.app.core

/**
 * 应用内统一错误模型。
 */
sealed class AppError(open val message: String, open val cause: Throwable? = null) {

    /** 网络连接不可用 */
    data class Network(
        override val message: String = "网络连接不可用，请检查网络或代理设置",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 请求超时 */
    data class Timeout(
        override val message: String = "请求超时，请稍后重试",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /**
     * HTTP 错误响应。
     * @param statusCode HTTP 状态码
     */
    data class Http(
        val statusCode: Int,
        override val message: String,
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** Key 无效 */
    data class Unauthorized(
        override val message: String = "Key 无效，请检查供应商配置",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 请求过于频繁 */
    data class RateLimited(
        override val message: String = "请求过于频繁，请稍后再试",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 响应数据解析失败 */
    data class Parse(
        override val message: String = "响应数据解析失败",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 本地数据库读写失败 */
    data class Database(
        override val message: String = "本地数据读写失败",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 本地文件或存储读写失败 */
    data class Storage(
        override val message: String = "本地文件或存储读写失败",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 权限不足 */
    data class PermissionDenied(
        override val message: String = "缺少必要权限，无法执行该操作",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 参数或表单校验不通过 */
    data class Validation(
        override val message: String = "参数或表单校验未通过",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)

    /** 功能尚未实现 */
    data class NotImplemented(
        val featureName: String,
        override val message: String = "「$featureName」功能将在 P2+ 阶段实现",
    ) : AppError(message, null)

    /** 兜底：无法归类的错误 */
    data class Unknown(
        override val message: String = "发生未知错误，请重试",
        override val cause: Throwable? = null,
    ) : AppError(message, cause)
}
