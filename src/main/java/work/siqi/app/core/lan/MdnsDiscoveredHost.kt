package work.siqi.app.core.lan

/**
 * mDNS 发现的设备信息
 */
data class MdnsDiscoveredHost(
    val ip: String,
    val serviceName: String,
    val serviceType: String,
    val port: Int
)
