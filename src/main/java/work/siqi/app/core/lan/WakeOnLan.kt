/*
 * Sends a Wake-on-LAN magic packet over UDP. sendMagicPacket calls buildMagicPacket, which relies
 * on parseMacBytes, and then broadcasts the 102-byte payload from a short-lived socket. Parse
 * failures surface as IllegalArgumentException and become a validation error, while any other
 * failure becomes a network error.
 */
package work.siqi.app.core.lan

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Locale

import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult

/**
 * Wake-on-LAN：向网段广播端口发送 Magic Packet 唤醒局域网目标设备。
 */
object WakeOnLan {

    const val DEFAULT_WOL_PORT = 9
    const val MAGIC_PACKET_LENGTH = 102

    fun parseMacBytes(macAddress: String): ByteArray {
        // Dashes become colons and letters are uppercased, so aa-bb-cc-dd-ee-ff and
        // AA:BB:CC:DD:EE:FF produce the same bytes.
        val normalized = macAddress.trim().replace("-", ":").uppercase(Locale.US)
        val segments = normalized.split(":")
        require(segments.size == 6) { "MAC 地址格式无效：$macAddress（示例：AA:BB:CC:DD:EE:FF）" }
        return ByteArray(6) { index ->
            val hex = segments[index]
            require(hex.length == 2 && hex.all { it in '0'..'9' || it in 'A'..'F' }) {
                "MAC 地址包含非法十六进制字节：$hex"
            }
            hex.toInt(16).toByte()
        }
    }

    /**
     * 构建 102 字节 Magic Packet：6× 0xFF + 16× MAC。
     *
     * @param macAddress AA:BB:CC:DD:EE:FF 或 AA-BB-CC-DD-EE-FF
     */
    fun buildMagicPacket(macAddress: String): ByteArray {
        val macBytes = parseMacBytes(macAddress)
        val packet = ByteArray(MAGIC_PACKET_LENGTH)
        repeat(6) { index -> packet[index] = 0xFF.toByte() }
        // Copy k lands at offset 6 + 6k, so the sixteen copies fill bytes 6 through 101, giving
        // exactly 6 + 16 × 6 = 102.
        repeat(16) { index ->
            System.arraycopy(macBytes, 0, packet, 6 + index * macBytes.size, macBytes.size)
        }
        return packet
    }

    /**
     * @param broadcastAddress 广播地址，默认 `255.255.255.255`
     */
    fun sendMagicPacket(
        macAddress: String,
        broadcastAddress: String = "255.255.255.255",
        port: Int = DEFAULT_WOL_PORT,
    ): AppResult<Unit> = try {
        val payload = buildMagicPacket(macAddress)
        // A blank address falls back to the limited broadcast address, and a hostname is resolved
        // here, so a name that cannot be resolved ends up in the network-error branch.
        val address = InetAddress.getByName(broadcastAddress.trim().ifBlank { "255.255.255.255" })
        DatagramSocket().use { socket ->
            socket.broadcast = true
            socket.send(DatagramPacket(payload, payload.size, address, port))
        }
        AppResult.Success(Unit)
    } catch (e: IllegalArgumentException) {
        AppResult.Error(AppError.Validation(e.message ?: "MAC 地址格式无效"))
    } catch (e: Exception) {
        AppResult.Error(AppError.Network("发送 Wake-on-LAN 魔术包失败：${e.message}", e))
    }
}
