/*
 * Discovers devices inside one caller-given IPv4 range. scanHosts pings every host of that range
 * concurrently, probes the common TCP ports of the hosts that answer, and merges in the rows of
 * /proc/net/arp and the mDNS services whose address lies in the same range; nothing outside the
 * given host list is ever probed or reported. The remaining helpers wrap SubnetRangeParser,
 * WakeOnLan and the local IPv4 lookup so the view model talks to one injected object.
 */
package work.siqi.app.core.lan

import android.content.Context
import android.net.ConnectivityManager
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider

/** 一次子网扫描的结果：融合后的设备与 ARP 不可读时的提示。 */
data class LanScanResult(
    val devices: List<LanDevice>,
    val arpNotice: String?
)

/**
 * 局域网设备发现：并发 Ping + 常见端口探测 + ARP + mDNS，只在调用方给出的网段内进行。
 */
@Singleton
class LanDiscoveryEngine @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dispatchers: DispatcherProvider
) {

    /** 本机当前活动网络的 IPv4 地址，仅用于展示；取不到时为空串。 */
    fun localIpv4(): String = runCatching {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = cm?.activeNetwork ?: return@runCatching ""
        cm.getLinkProperties(network)?.linkAddresses
            ?.map { it.address }
            ?.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
            ?.hostAddress
            .orEmpty()
    }.getOrDefault("")

    fun expandHosts(spec: String): AppResult<List<String>> = SubnetRangeParser.expandHosts(spec)

    /**
     * 扫描 [hosts] 中的每个地址；[onProgress] 收到 (已扫描数, 总数)。
     */
    suspend fun scanHosts(
        hosts: List<String>,
        onProgress: (scanned: Int, total: Int) -> Unit = { _, _ -> }
    ): LanScanResult = withContext(dispatchers.io) {
        val inRange = hosts.toSet()
        val scanned = AtomicInteger(0)
        val gate = Semaphore(MAX_PARALLEL_PROBES)
        val reachable = coroutineScope {
            hosts.map { ip ->
                async {
                    gate.withPermit {
                        val device = probeHost(ip)
                        onProgress(scanned.incrementAndGet(), hosts.size)
                        device
                    }
                }
            }.awaitAll().filterNotNull()
        }

        val arpResult = ArpTableParser.readSystemArpTable()
        val arpEntries = (arpResult as? AppResult.Success)?.data.orEmpty()
            .filter { it.ipAddress in inRange }
        val arpNotice = (arpResult as? AppResult.Error)?.error?.message

        val mdnsHosts = if (usesMdns(hosts)) {
            discoverMdns().filter { it.ip in inRange }
        } else {
            emptyList()
        }

        LanScanResult(
            devices = mergeDevices(hosts, reachable, arpEntries, mdnsHosts),
            arpNotice = arpNotice
        )
    }

    /**
     * mDNS 只在本机接口所在链路上应答，回环网段内不可能有 mDNS 主机，因此只对含非回环地址的网段查询。
     */
    fun usesMdns(hosts: List<String>): Boolean = hosts.any { !it.startsWith("127.") }

    /** 对单个 IP 探测 [ports] 中开放的 TCP 端口。 */
    suspend fun probePorts(ip: String, ports: List<Int> = COMMON_PORTS): List<Int> =
        withContext(dispatchers.io) {
            coroutineScope {
                ports.map { port -> async { port.takeIf { isTcpPortOpen(ip, it) } } }
                    .awaitAll()
                    .filterNotNull()
            }
        }

    suspend fun sendWakeOnLan(macAddress: String, broadcastAddress: String): AppResult<Unit> =
        withContext(dispatchers.io) { WakeOnLan.sendMagicPacket(macAddress, broadcastAddress) }

    /** Ping 不通且常见端口全部关闭时返回 null。 */
    private suspend fun probeHost(ip: String): LanDevice? {
        val startNanos = System.nanoTime()
        val pingOk = runCatching {
            InetAddress.getByName(ip).isReachable(PING_TIMEOUT_MS)
        }.getOrDefault(false)
        val latencyMs = if (pingOk) (System.nanoTime() - startNanos) / 1_000_000 else null
        val openPorts = probePorts(ip)
        if (!pingOk && openPorts.isEmpty()) return null
        val sources = buildSet {
            if (pingOk) add(SOURCE_PING)
            if (openPorts.isNotEmpty()) add(SOURCE_TCP)
        }
        return LanDevice(ip = ip, openPorts = openPorts, sources = sources, latencyMs = latencyMs)
    }

    private fun isTcpPortOpen(ip: String, port: Int): Boolean = runCatching {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(ip, port), PORT_TIMEOUT_MS)
            true
        }
    }.getOrDefault(false)

    /**
     * 按 IP 融合三路结果，顺序与 [hosts] 一致；主机名取首个 mDNS 服务名。
     */
    private fun mergeDevices(
        hosts: List<String>,
        reachable: List<LanDevice>,
        arpEntries: List<ArpEntry>,
        mdnsHosts: List<MdnsDiscoveredHost>
    ): List<LanDevice> {
        val byIp = reachable.associateBy { it.ip }
        val arpByIp = arpEntries.associateBy { it.ipAddress }
        val mdnsByIp = mdnsHosts.groupBy { it.ip }
        return hosts.mapNotNull { ip ->
            val base = byIp[ip]
            val arp = arpByIp[ip]
            val mdns = mdnsByIp[ip].orEmpty()
            if (base == null && arp == null && mdns.isEmpty()) return@mapNotNull null
            val device = base ?: LanDevice(ip = ip)
            val mac = arp?.macAddress ?: device.mac
            device.copy(
                mac = mac,
                vendor = if (mac.isNotBlank()) MacVendorLookup.lookupVendor(mac) else device.vendor,
                hostname = mdns.firstOrNull()?.serviceName ?: device.hostname,
                openPorts = (device.openPorts + mdns.map { it.port }.filter { it > 0 }).distinct().sorted(),
                sources = device.sources +
                    (if (arp != null) setOf(SOURCE_ARP) else emptySet()) +
                    (if (mdns.isNotEmpty()) setOf(SOURCE_MDNS) else emptySet()),
                services = mdns.map { "${it.serviceName} (${it.serviceType.trimEnd('.')}:${it.port})" }
            )
        }
    }

    /**
     * 在 [MDNS_WINDOW_MS] 内通过 NsdManager 浏览常见服务类型并解析出地址。
     */
    private suspend fun discoverMdns(): List<MdnsDiscoveredHost> {
        val nsd = context.getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return emptyList()
        val found = ConcurrentHashMap<String, MdnsDiscoveredHost>()
        val listeners = MDNS_SERVICE_TYPES.map { type -> mdnsListener(nsd, found) to type }
        listeners.forEach { (listener, type) ->
            runCatching { nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener) }
        }
        delay(MDNS_WINDOW_MS)
        listeners.forEach { (listener, _) -> runCatching { nsd.stopServiceDiscovery(listener) } }
        return found.values.toList()
    }

    private fun mdnsListener(
        nsd: NsdManager,
        found: MutableMap<String, MdnsDiscoveredHost>
    ) = object : NsdManager.DiscoveryListener {
        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            @Suppress("DEPRECATION")
            runCatching {
                nsd.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) = Unit

                    override fun onServiceResolved(info: NsdServiceInfo) {
                        val ip = (info.host as? Inet4Address)?.hostAddress ?: return
                        val host = MdnsDiscoveredHost(
                            ip = ip,
                            serviceName = info.serviceName,
                            serviceType = info.serviceType,
                            port = info.port
                        )
                        found["$ip|${info.serviceType}|${info.serviceName}"] = host
                    }
                })
            }
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) = Unit
        override fun onDiscoveryStarted(serviceType: String) = Unit
        override fun onDiscoveryStopped(serviceType: String) = Unit
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) = Unit
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit
    }

    companion object {
        /** 详情页展示的常见端口：22 / 80 / 443 / 8080。 */
        val COMMON_PORTS = listOf(22, 80, 443, 8080)

        const val SOURCE_PING = "Ping"
        const val SOURCE_TCP = "TCP"
        const val SOURCE_ARP = "ARP"
        const val SOURCE_MDNS = "mDNS"

        private const val PING_TIMEOUT_MS = 500
        private const val PORT_TIMEOUT_MS = 300
        private const val MAX_PARALLEL_PROBES = 32
        private const val MDNS_WINDOW_MS = 3_000L
        private val MDNS_SERVICE_TYPES = listOf(
            "_workstation._tcp",
            "_ssh._tcp",
            "_http._tcp",
            "_smb._tcp",
            "_googlecast._tcp",
            "_airplay._tcp"
        )
    }
}
