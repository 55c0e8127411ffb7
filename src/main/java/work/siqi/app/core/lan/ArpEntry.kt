package work.siqi.app.core.lan

/**
 * /proc/net/arp 内核缓存中的一条邻居表条目。
 */
data class ArpEntry(
    val ipAddress: String,
    val hwType: String,
    val flags: String,
    val macAddress: String,
    val device: String
)
