/*
 * Turns a text subnet description into a list of IPv4 host address strings, or into a validation
 * error. expandHosts trims the input and tries three anchored patterns in turn: the /24 form, then
 * the last-octet range, then the bare three-octet prefix. The first pattern that matches returns
 * its result, and anything that matches none of them gets a format error. Every branch passes its
 * first three octets through validatePrefix, which range-checks and normalizes them before host
 * numbers are appended.
 */
package work.siqi.app.core.lan

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult

/**
 * 解析网段描述为主机 IP 列表（IPv4）。
 *
 * 支持：
 *   - CIDR `/24`：`192.168.1.0/24`（排除 .0 网络地址与 .255 广播地址）
 *   - 末段范围：`192.168.1.1-100`
 *   - 仅网段前缀：`192.168.1`（扫描 .1–.254）
 */
object SubnetRangeParser {

    private val prefixRegex = Regex("""^(\d{1,3})\.(\d{1,3})\.(\d{1,3})$""")
    private val cidr24Regex = Regex("""^(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.\d{1,3}/24$""")
    private val rangeRegex = Regex("""^(\d{1,3})\.(\d{1,3})\.(\d{1,3})\.(\d{1,3})-(\d{1,3})$""")

    fun expandHosts(spec: String): AppResult<List<String>> {
        val trimmed = spec.trim()
        cidr24Regex.matchEntire(trimmed)?.let { match ->
            val prefix = validatePrefix(
                match.groupValues[1],
                match.groupValues[2],
                match.groupValues[3],
            ) ?: return AppResult.Error(
                AppError.Validation("网段数字超出 0–255 范围：$trimmed"),
            )
            return AppResult.Success((1..254).map { "$prefix.$it" })
        }
        rangeRegex.matchEntire(trimmed)?.let { match ->
            val prefix = validatePrefix(
                match.groupValues[1],
                match.groupValues[2],
                match.groupValues[3],
            ) ?: return AppResult.Error(
                AppError.Validation("网段数字超出 0–255 范围：$trimmed"),
            )
            val start = match.groupValues[4].toIntOrNull()?.coerceIn(1, 254) ?: 1
            val end = match.groupValues[5].toIntOrNull()?.coerceIn(1, 254) ?: 254
            if (start > end) {
                return AppResult.Error(AppError.Validation("起始主机号不能大于结束主机号"))
            }
            return AppResult.Success((start..end).map { "$prefix.$it" })
        }
        prefixRegex.matchEntire(trimmed)?.let { match ->
            val prefix = validatePrefix(
                match.groupValues[1],
                match.groupValues[2],
                match.groupValues[3],
            ) ?: return AppResult.Error(
                AppError.Validation("网段数字超出 0–255 范围：$trimmed"),
            )
            return AppResult.Success((1..254).map { "$prefix.$it" })
        }
        return AppResult.Error(
            AppError.Validation("网段格式不支持（示例：192.168.1.0/24 或 192.168.1.1-100）"),
        )
    }

    /**
     * Rebuilds the prefix from the parsed numbers, so leading zeros drop out (192.168.001 becomes
     * 192.168.1), and returns null if any octet is above 255.
     */
    private fun validatePrefix(a: String, b: String, c: String): String? {
        val ia = a.toIntOrNull() ?: return null
        val ib = b.toIntOrNull() ?: return null
        val ic = c.toIntOrNull() ?: return null
        if (ia !in 0..255 || ib !in 0..255 || ic !in 0..255) return null
        return "$ia.$ib.$ic"
    }
}
