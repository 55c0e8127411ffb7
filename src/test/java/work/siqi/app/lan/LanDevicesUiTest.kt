package work.siqi.app.lan

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.MainActivity
import work.siqi.app.core.lan.WakeOnLan
import work.siqi.stubs.SshStubServer

@RunWith(AndroidJUnit4::class)
// No size qualifier: with one, a dialog holding a text field never gets idle (robolectric#8460).
class LanDevicesUiTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // The scan checks the common ports (22, 80, 443, 8080), so the SSH server takes port 22 on an
    // address of its own inside 127.0.0.0/8.
    private val server = SshStubServer("tester", "s3cret").apply { start("127.0.9.1", 22) }
    private val wolReceiver = DatagramSocket(InetSocketAddress("127.0.0.1", WakeOnLan.DEFAULT_WOL_PORT)).apply { soTimeout = 10_000 }

    @After
    fun stop() {
        server.close()
        wolReceiver.close()
    }

    private fun waitText(text: String) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits out a snackbar, which covers the buttons at the bottom of the small default screen. */
    private fun waitGone(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun scansLoopbackProbesPortsWakesAndOpensSsh() {
        compose.onNodeWithText("更多").performClick()
        scrollTo("局域网设备管理")
        compose.onNodeWithText("局域网设备管理").performClick()

        compose.onNodeWithText("扫描网段").performTextReplacement("127.0.9.1-2")
        compose.onNodeWithText("开始扫描").performClick()
        waitText("扫描完成：发现")
        scrollTo("127.0.9.1")
        waitText("开放端口：22")
        compose.onNodeWithText("127.0.9.1").performClick()
        waitText("TCP 22 开放")
        compose.onNodeWithText("重测端口").performClick()
        waitText("127.0.9.1 开放端口：22")
        compose.onNodeWithText("关闭").performClick()
        waitGone("127.0.9.1 开放端口：22")

        scrollTo("目标 MAC（AA:BB:CC:DD:EE:FF）")
        compose.onNodeWithText("目标 MAC（AA:BB:CC:DD:EE:FF）").performTextReplacement("00:11:22")
        compose.onNodeWithText("广播地址").performTextReplacement("127.0.0.1")
        scrollTo("发送 WOL 唤醒")
        compose.onNodeWithText("发送 WOL 唤醒").performClick()
        waitText("MAC 地址格式无效：00:11:22（示例：AA:BB:CC:DD:EE:FF）")
        waitGone("MAC 地址格式无效")
        compose.onNodeWithText("目标 MAC（AA:BB:CC:DD:EE:FF）").performTextReplacement("00:11:22:33:44:55")
        compose.onNodeWithText("发送 WOL 唤醒").performClick()
        waitText("已向 127.0.0.1 发送 WOL 魔术包（00:11:22:33:44:55）")
        val packet = DatagramPacket(ByteArray(200), 200).also { wolReceiver.receive(it) }
        assertArrayEquals(WakeOnLan.buildMagicPacket("00:11:22:33:44:55"), packet.data.copyOf(packet.length))

        scrollTo("127.0.9.1")
        compose.onNodeWithText("127.0.9.1").performClick()
        compose.onNodeWithText("SSH 连接").performClick()
        // "新建 SSH 主机" also labels the SSH screen's own button: wait for the dialog's prefilled alias.
        waitText("LAN-127.0.9.1")
        compose.onNodeWithText("127.0.9.1").assertExists()
        compose.onNodeWithText("LAN-127.0.9.1").assertExists()
    }
}
