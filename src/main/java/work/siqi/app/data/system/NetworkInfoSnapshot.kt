/*
 * Holds one immutable, serializable record of network connectivity, addresses, DNS servers and
 * downstream bandwidth.
 */
package work.siqi.app.data.system

import kotlinx.serialization.Serializable

/**
 * The plugin-generated serializer encodes every constructor property, including both lists.
 */
@Serializable
data class NetworkInfoSnapshot(
    val isConnected: Boolean,
    val transportType: String,
    val isMetered: Boolean,
    val ipAddresses: List<String>,
    val dnsServers: List<String>,
    val downstreamKbps: Int,
)
