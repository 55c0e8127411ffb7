package work.siqi.app.lan

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.lan.ArpTableParser
import work.siqi.app.core.lan.MacVendorLookup
import work.siqi.app.core.lan.SubnetRangeParser
import work.siqi.app.core.lan.WakeOnLan

class LanRulesTest {

    @Test
    fun arpTableKeepsCompleteIpv4EntriesOncePerIp() {
        val table = """
            IP address       HW type     Flags       HW address            Mask     Device
            127.0.9.1        0x1         0x2         b8:27:eb:12:34:56     *        wlan0
            127.0.9.2        0x1         0x0         00:00:00:00:00:00     *        wlan0
            127.0.9.1        0x1         0x2         aa:aa:aa:aa:aa:aa     *        wlan0
            fe80::1          0x1         0x2         11:22:33:44:55:66     *        wlan0
            127.0.9.3        0x1         0x2         11:22:33:44:55:66
        """.trimIndent()
        val entries = ArpTableParser.parse(table)
        assertEquals(listOf("127.0.9.1" to "B8:27:EB:12:34:56"), entries.map { it.ipAddress to it.macAddress })
        assertEquals("wlan0", entries.single().device)
    }

    @Test
    fun subnetSpecsExpandOrExplainTheError() {
        fun hosts(spec: String) = (SubnetRangeParser.expandHosts(spec) as AppResult.Success).data
        fun error(spec: String) = ((SubnetRangeParser.expandHosts(spec) as AppResult.Error).error as AppError.Validation).message
        assertEquals(254, hosts("127.0.9.0/24").size)
        assertEquals("127.0.9.254", hosts("127.0.9").last())
        assertEquals(listOf("127.0.9.1", "127.0.9.2"), hosts(" 127.0.9.1-2 "))
        assertEquals(listOf("127.0.9.254"), hosts("127.0.9.250-300").takeLast(1))
        assertEquals("起始主机号不能大于结束主机号", error("127.0.9.5-2"))
        assertEquals("网段数字超出 0–255 范围：127.0.300.1-2", error("127.0.300.1-2"))
        assertEquals("网段格式不支持（示例：192.168.1.0/24 或 192.168.1.1-100）", error("127.0.9.0/30"))
    }

    @Test
    fun vendorLookupByOuiThenLocalBit() {
        assertEquals("Raspberry Pi", MacVendorLookup.lookupVendor("b8-27-eb-12-34-56"))
        assertEquals("随机 / 本地管理 MAC", MacVendorLookup.lookupVendor("DA:00:00:00:00:01"))
        assertEquals("未知厂商 (00:00:01)", MacVendorLookup.lookupVendor("00:00:01:00:00:01"))
        assertEquals("未知厂商", MacVendorLookup.lookupVendor("AA:BB"))
        assertEquals("未知厂商", MacVendorLookup.lookupVendor(" "))
    }

    @Test
    fun magicPacketIsSixFfThenSixteenMacs() {
        val mac = byteArrayOf(0x00, 0x11, 0x22, 0x33, 0x44, 0x55)
        val packet = WakeOnLan.buildMagicPacket("00-11-22-33-44-55")
        assertEquals(102, packet.size)
        assertArrayEquals(ByteArray(6) { 0xFF.toByte() }, packet.copyOfRange(0, 6))
        repeat(16) { assertArrayEquals(mac, packet.copyOfRange(6 + it * 6, 12 + it * 6)) }
        val bad = WakeOnLan.sendMagicPacket("00:11:22:33:44:GG", "127.0.0.1") as AppResult.Error
        assertEquals("MAC 地址包含非法十六进制字节：GG", bad.error.message)
        val short = WakeOnLan.sendMagicPacket("00:11:22", "127.0.0.1") as AppResult.Error
        assertEquals("MAC 地址格式无效：00:11:22（示例：AA:BB:CC:DD:EE:FF）", short.error.message)
    }
}
