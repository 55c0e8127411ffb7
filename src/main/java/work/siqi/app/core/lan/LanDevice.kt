package work.siqi.app.core.lan

/**
 * 融合后的局域网设备详情
 */
data class LanDevice(
    val ip: String,
    val mac: String = "",
    val vendor: String = "未知厂商",
    val hostname: String = "",
    val openPorts: List<Int> = emptyList(),
    val sources: Set<String> = emptySet(),
    val services: List<String> = emptyList(),
    val latencyMs: Long? = null
)
