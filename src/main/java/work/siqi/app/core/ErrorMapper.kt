/*
 * Converts HTTP status codes and thrown exceptions into AppError values that carry user-facing
 * messages. mapThrowable sorts exceptions by type. It sends both ApiHttpException and Retrofit's
 * HttpException through mapHttpCode, so every HTTP failure goes through the same status-to-error
 * table.
 */
package work.siqi.app.core

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.serialization.SerializationException
import retrofit2.HttpException

object ErrorMapper {
    fun mapHttpCode(statusCode: Int, serverMessage: String? = null, cause: Throwable? = null): AppError {
        // A null or blank server message adds nothing; otherwise it is appended in full-width
        // parentheses, e.g. 429 with "slow down" ends in （slow down）.
        val suffix = if (serverMessage.isNullOrBlank()) "" else "（$serverMessage）"
        return when (statusCode) {
            // 401 and 403 both become Unauthorized, reported as an invalid key.
            401, 403 -> AppError.Unauthorized("Key 无效，请检查供应商配置（HTTP $statusCode）$suffix", cause)
            404 -> AppError.Http(404, "接口不存在（HTTP 404），请检查供应商 Base URL 或模型名称$suffix", cause)
            // 408 and 504 map to the same Timeout category as a SocketTimeoutException.
            408, 504 -> AppError.Timeout("服务端响应超时（HTTP $statusCode）$suffix", cause)
            429 -> AppError.RateLimited("请求触发限流（HTTP 429）$suffix", cause)
            in 500..599 -> AppError.Http(statusCode, "服务端内部异常（HTTP $statusCode）$suffix", cause)
            else -> AppError.Http(statusCode, "请求失败（HTTP $statusCode）$suffix", cause)
        }
    }

    /**
     * Branch order matters: SocketTimeoutException and UnknownHostException are IOException
     * subclasses, so they must stay above the IOException branch to get their own errors.
     */
    fun mapThrowable(throwable: Throwable): AppError {
        return when (throwable) {
            is ApiHttpException -> mapHttpCode(
                statusCode = throwable.statusCode,
                serverMessage = throwable.serverMessage,
                cause = throwable
            )
            is HttpException -> mapHttpCode(
                statusCode = throwable.code(),
                serverMessage = throwable.message(),
                cause = throwable
            )
            is SocketTimeoutException -> AppError.Timeout(cause = throwable)
            is UnknownHostException -> AppError.Network(
                message = "无法解析服务器地址，请检查网络或服务商 Endpoint",
                cause = throwable
            )
            is IOException -> AppError.Network(
                message = if (throwable.message.isNullOrBlank()) "网络传输中断，请重试" else throwable.message!!,
                cause = throwable
            )
            is SerializationException -> AppError.Parse("JSON 数据格式不符合预期", throwable)
            is SecurityException -> AppError.PermissionDenied(cause = throwable)
            is UnsupportedOperationException -> AppError.NotImplemented(
                featureName = throwable.message ?: "该功能"
            )
            else -> AppError.Unknown(
                message = if (throwable.message.isNullOrBlank()) "发生未知错误，请重试" else throwable.message!!,
                cause = throwable
            )
        }
    }
}
