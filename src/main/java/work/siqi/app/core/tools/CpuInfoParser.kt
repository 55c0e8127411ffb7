/*
 * Parses the text of /proc/cpuinfo into core count, model name, hardware and architecture. Each
 * line is a "key : value" pair; blank or unreadable input falls back to the runtime's processor
 * count and the JVM's os.arch, with 未知 for the text fields.
 */
package work.siqi.app.core.tools

object CpuInfoParser {

    data class ParsedCpuInfo(
        val coreCount: Int,
        val modelName: String,
        val hardware: String,
        val architecture: String,
    )

    fun parse(rawText: String): ParsedCpuInfo {
        val pairs = rawText.lineSequence()
            .mapNotNull { line ->
                val sep = line.indexOf(':')
                if (sep <= 0) null else line.substring(0, sep).trim() to line.substring(sep + 1).trim()
            }
            .toList()

        fun first(vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
            pairs.firstOrNull { it.first == key && it.second.isNotEmpty() }?.second
        }

        // Every core has its own "processor : N" block; older ARM kernels also use "Processor"
        // for the model line, whose value is not a number.
        val coreCount = pairs.count { it.first == "processor" && it.second.toIntOrNull() != null }
            .takeIf { it > 0 }
            ?: Runtime.getRuntime().availableProcessors()
        val modelName = first("model name", "Processor", "cpu model", "Hardware") ?: "未知"
        val hardware = first("Hardware", "vendor_id") ?: "未知"
        // ARM reports "CPU architecture: 8" (or "AArch64"); x86 has no such line.
        val architecture = first("CPU architecture")?.let { value ->
            if (value.toIntOrNull() != null) "ARMv$value" else value
        } ?: System.getProperty("os.arch")?.takeIf { it.isNotBlank() } ?: "未知"

        return ParsedCpuInfo(
            coreCount = coreCount,
            modelName = modelName,
            hardware = hardware,
            architecture = architecture,
        )
    }
}
