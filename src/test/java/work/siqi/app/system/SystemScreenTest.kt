package work.siqi.app.system

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class SystemScreenTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context get() = ApplicationProvider.getApplicationContext()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    @Test
    fun systemTabShowsDeviceSectionsAppsAndPermissionsAndCopiesARow() {
        // The device has shared storage, which the permission checks ask about.
        ShadowEnvironment.addExternalDir("emulated/0")
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "org.example.notes"
            versionName = "3.1"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.notes"; sourceDir = "/nonexistent" }
        })
        compose.onAllNodesWithText("系统").onFirst().performClick()
        waitForText("型号与品牌")
        val model = "${Build.BRAND} / ${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE})"
        compose.onNodeWithText(model).assertExists()
        compose.onNodeWithText("型号与品牌").performClick()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(model, clip.getItemAt(0).text.toString())
        waitForText("已复制：型号与品牌")

        for (section in listOf(
            "运行内存（ActivityManager.MemoryInfo）", "存储分区（StatFs）", "处理器（/proc/cpuinfo）",
            "电池状态（BatteryManager）", "屏幕与网络（DisplayMetrics / ConnectivityManager）", "传感器清单（SensorManager",
        )) scrollTo(section)
        scrollTo("核心数与型号")
        compose.onNodeWithText(" 核 · ", substring = true).assertExists()

        compose.onNodeWithText("应用管理").performClick()
        waitForText("org.example.notes\n版本 3.1")
        compose.onNodeWithText("权限管理").performClick()
        scrollTo("全局日志读取（READ_LOGS）")

        compose.onNodeWithText("Logcat").performClick()
        waitForText("Logcat 日志查看器")
        compose.onNodeWithText("System").performClick()
        waitForText("设备信息")
    }
}
