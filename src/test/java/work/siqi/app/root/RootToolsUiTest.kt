package work.siqi.app.root

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class RootToolsUiTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val hosts = File(DeviceData.MODULE_HOSTS)

    @Before
    fun device() {
        DeviceData.requireStandIn()
        hosts.parentFile!!.mkdirs()
        hosts.writeText("127.0.0.1 localhost\n")
        val pm = shadowOf(compose.activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "com.example.frozen"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.frozen"; enabled = false }
        })
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_BOOT_COMPLETED), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.frozen"
                name = "com.example.frozen.BootReceiver"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.frozen" }
                enabled = true
            }
        })
    }

    private fun waitText(text: String, substring: Boolean = true) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    private fun confirm() {
        waitText("确认执行")
        compose.onNodeWithText("确认执行").performClick()
    }

    @Test
    fun shellGuardAuditPackagesHostsBootAndHardware() {
        compose.onNodeWithText("更多").performClick()
        compose.onNodeWithText("Root 高级工具中心").performScrollTo().performClick()
        waitText("已通过 `su -c id` 校验（uid=0），Root 工具已解锁")

        compose.onNodeWithText("命令（自动包裹为 su -c）").performTextReplacement("id")
        compose.onNodeWithText("执行命令").performClick()
        // The status banner also quotes `su -c id`, so wait for the shell's own result.
        waitText("退出码：0")
        compose.onNode(hasText("uid=0(root)", substring = true) and !hasText("uid 校验输出", substring = true), useUnmergedTree = true).assertExists()
        compose.onNodeWithText("命令（自动包裹为 su -c）").performTextReplacement("rm -rf /")
        compose.onNodeWithText("执行命令").performClick()
        waitText("执行错误：禁止执行递归强制删除根目录或核心系统分区（rm -rf / 等）")

        compose.onNodeWithText("冻结/解冻").performClick()
        compose.onNodeWithText("全部应用").performClick()
        compose.onNodeWithText("搜索包名或应用名").performTextReplacement("com.example.frozen")
        compose.onNodeWithText("解冻").performClick()
        confirm()
        waitText("已解冻：com.example.frozen")
        compose.onNodeWithText("搜索包名或应用名").performTextReplacement("work.siqi.app")
        compose.onNodeWithText("冻结").performClick()
        confirm()
        waitText("已冻结：")

        compose.onNodeWithText("Hosts 编辑").performClick()
        waitText("127.0.0.1 localhost")
        compose.onNodeWithText("/etc/hosts 内容").performTextReplacement("127.0.0.1 localhost\n127.0.0.2 ads.example\n")
        compose.onNodeWithText("保存 /etc/hosts").performClick()
        confirm()
        waitText("并成功写入 ${DeviceData.MODULE_HOSTS}")
        assertEquals("127.0.0.1 localhost\n127.0.0.2 ads.example\n", hosts.readText())
        val backups = File(compose.activity.filesDir, "root_backups").listFiles { f -> f.name.endsWith(".bak") }!!
        assertEquals(listOf("127.0.0.1 localhost\n"), backups.map { it.readText() })

        compose.onNodeWithText("启动管理").performClick()
        waitText("com.example.frozen/com.example.frozen.BootReceiver")
        compose.onNodeWithText("禁用").performClick()
        confirm()
        waitText("已禁用自启：")

        compose.onNodeWithText("CPU/电池只读").performClick()
        waitText("核心 0 · ")
        scrollTo("/sys/class/power_supply/battery/capacity")

        compose.onNodeWithText("审计日志").performClick()
        waitText("pm disable 'com.example.frozen/com.example.frozen.BootReceiver'")
        scrollTo("pm disable-user --user 0 work.siqi.app")
        scrollTo("pm enable com.example.frozen")
        scrollTo("id")
    }
}
