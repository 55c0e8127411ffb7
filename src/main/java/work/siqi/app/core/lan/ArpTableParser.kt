/*
 * Reads the kernel neighbour table and turns its whitespace-separated text into ArpEntry values,
 * keeping one entry per IPv4 address. readSystemArpTable checks that the file exists and is
 * readable before handing its text to parse. Every failure becomes an AppResult.Error instead of
 * an exception, so callers either get a parsed list or an error they can branch on.
 */
package work.siqi.app.core.lan

import java.io.File
import java.util.Locale
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult

/**
 * /proc/net/arp 解析与读取。
 * 文件不可读或读取失败时返回 Unauthorized 错误，
 * 以便上层改用 mDNS/子网扫描发现逻辑。
 */
object ArpTableParser {

    /**
     * Both patterns are anchored, so the whole field must match; the MAC pattern needs six
     * colon-separated hex pairs.
     */
    private val ipv4Regex = Regex("^\\d{1,3}(\\.\\d{1,3}){3}$")
    private val macRegex = Regex("^([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}$")

    /**
     * 解析 ARP 文本内容字符串，返回结构化实体列表。
     * @param rawContent ARP 表文本内容
     */
    fun parse(rawContent: String): List<ArpEntry> {
        // The first line is always dropped as the header; lines are trimmed before the blank
        // filter, so a trailing newline yields no entry.
        return rawContent.lineSequence()
            .drop(1) // 跳过表头 "IP address HW type Flags HW address Mask Device"
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .mapNotNull { line ->
                val parts = line.split(Regex("\\s+"))
                // Index 4 is the mask column, which is skipped, so a row needs at least six fields
                // to reach the device at index 5.
                if (parts.size < 6) return@mapNotNull null

                val ipAddress = parts[0]
                val hwType = parts[1]
                val flags = parts[2]
                // Uppercasing before the regex check means stored MACs are always uppercase
                // regardless of the kernel's casing.
                val macAddress = parts[3].uppercase(Locale.US)
                val device = parts[5]

                if (!ipv4Regex.matches(ipAddress)) return@mapNotNull null
                if (!macRegex.matches(macAddress) || macAddress == "00:00:00:00:00:00") return@mapNotNull null

                // The distinctBy below keeps only the first row for each IP, so a later row with
                // another device is dropped.
                ArpEntry(
                    ipAddress = ipAddress,
                    hwType = hwType,
                    flags = flags,
                    macAddress = macAddress,
                    device = device
                )
            }
            .distinctBy { it.ipAddress }
            .toList()
    }

    /**
     * 读取 /proc/net/arp。
     * 检测文件是否存在及读权限，无法读取时返回错误。
     */
    fun readSystemArpTable(): AppResult<List<ArpEntry>> {
        val file = File("/proc/net/arp")
        return try {
            if (!file.exists()) {
                // A missing file is reported as a Storage error, unlike the two Unauthorized
                // cases.
                AppResult.Error(AppError.Storage("系统不存在 /proc/net/arp 文件"))
            } else if (!file.canRead()) {
                AppResult.Error(
                    AppError.Unauthorized(
                        message = "Android 10+ SELinux 限制了普通应用读取 /proc/net/arp，已自动降级为 mDNS + 子网 Ping 扫描"
                    )
                )
            } else {
                val content = file.readText()
                AppResult.Success(parse(content))
            }
        } catch (e: Exception) {
            // Any exception from the checks or the read is also reported as Unauthorized, with the
            // exception kept as its cause.
            AppResult.Error(
                AppError.Unauthorized(
                    message = "读取 /proc/net/arp 受限：${e.message ?: e.javaClass.simpleName}",
                    cause = e
                )
            )
        }
    }
}
