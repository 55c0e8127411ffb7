package work.siqi.app.ssh

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import work.siqi.app.MainActivity
import work.siqi.app.di.DatabaseModule
import work.siqi.stubs.AndroidKeyStoreStub
import work.siqi.stubs.SshStubServer

@RunWith(AndroidJUnit4::class)
// No size qualifier: with one, a dialog holding a text field never gets idle (robolectric#8460).
class SshTerminalSftpUiTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val server = SshStubServer("tester", "s3cret")
    private var port = 0

    @Before
    fun start() {
        AndroidKeyStoreStub.install()
        port = server.start()
        File(server.home.toFile(), "notes.txt").writeText("remote notes\n")
    }

    @After
    fun stop() = server.close()

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(20_000) {
        compose.onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitText(text: String) = waitFor(SemanticsMatcher("text contains $text") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.contains(text) } == true
    })

    private fun addHost(alias: String, port: String, password: String) {
        compose.onNodeWithContentDescription("添加主机").performClick()
        waitText("保存主机")
        compose.onNodeWithText("别名").performTextReplacement(alias)
        compose.onNodeWithText("主机地址").performTextReplacement("127.0.0.1")
        compose.onNodeWithText("端口").performTextReplacement(port)
        compose.onNodeWithText("用户名").performTextReplacement("tester")
        compose.onNodeWithText("密码").performTextReplacement(password)
        compose.onNodeWithText("保存主机").performClick()
    }

    private fun connect(alias: String) {
        compose.onNodeWithText("主机管理").performClick()
        scrollTo(alias)
        // Hosts are listed by alias, so after scrolling to it the first connect button is its own.
        compose.onAllNodesWithText("建立连接")[0].performClick()
        waitText("主机指纹首次确认")
        waitText("\n${server.hostKeyFingerprint}")
        compose.onNodeWithText("信任并连接").performClick()
    }

    /** Waits out a snackbar, which covers the buttons at the bottom of the small default screen. */
    private fun waitGone(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun savesHostConnectsRunsEchoAndMovesFilesOverSftp() {
        compose.onNodeWithText("更多").performClick()
        scrollTo("SSH 远程终端与 SFTP")
        compose.onNodeWithText("SSH 远程终端与 SFTP").performClick()

        addHost("bad port", "0", "s3cret")
        waitText("端口必须为 1–65535 之间的整数")
        compose.onNodeWithText("取消").performClick()

        addHost("box", port.toString(), "s3cret")
        waitText("已加密保存 SSH 主机「box」")
        val saved = runBlocking {
            val db = DatabaseModule.provideAppDatabase(compose.activity)
            db.sshHostDao().observeAll().first().single().also { db.close() }
        }
        waitGone("已加密保存 SSH 主机「box」")
        assertTrue(saved.encryptedPassword.isNotBlank() && !saved.encryptedPassword.contains("s3cret"))

        connect("box")
        waitText("已信任主机指纹并建立终端会话")
        waitGone("已信任主机指纹并建立终端会话")
        compose.onNodeWithText("输入命令并回车发送…").performTextReplacement("echo hello")
        compose.onNodeWithContentDescription("发送命令").performClick()
        waitFor(SemanticsMatcher("terminal shows hello") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { Regex("(?m)^hello$").containsMatchIn(it.text) } == true
        })

        compose.onNodeWithText("SFTP").performClick()
        waitText("notes.txt")
        compose.onNodeWithText("下载").performClick()
        waitText("已下载到本地：")
        assertEquals("remote notes\n", File(compose.activity.filesDir, "sftp_downloads/notes.txt").readText())

        val local = File(compose.activity.cacheDir, "local.txt").apply { writeText("local text\n") }
        compose.onNodeWithContentDescription("上传文件").performClick()
        compose.runOnUiThread {
            val shadow = shadowOf(compose.activity)
            val started = shadow.nextStartedActivityForResult
            shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(local)))
        }
        waitText("已上传至远端：")
        val uploaded = server.home.toFile().listFiles { f -> f.name.startsWith("upload_") }!!.single()
        assertEquals("local text\n", uploaded.readText())

        compose.onNodeWithContentDescription("断开").performClick()
        addHost("a-wrong", port.toString(), "nope")
        waitText("已加密保存 SSH 主机「a-wrong」")
        waitGone("已加密保存 SSH 主机「a-wrong」")
        connect("a-wrong")
        waitText("SSH 认证失败：用户名、密码或私钥不正确（主机 127.0.0.1:$port）")
    }
}
