package work.siqi.app.tools

import android.Manifest
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.service.ClipboardMonitorService

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class ClipboardHistoryJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun monitorRecordsCopiedTextsThenSearchDeleteOneAndClearAll() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val service = ServiceDriver(ClipboardMonitorService::class.java)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        compose.openTool("剪贴板历史")
        compose.onNode(isToggleable()).performClick()
        service.pump()
        compose.waitForText("监听中")

        listOf("alpha 苹果", "beta 香蕉", "gamma 苹果派").forEach {
            clipboard.setPrimaryClip(ClipData.newPlainText("t", it))
        }
        compose.waitUntil(5_000) { queryAppDb("SELECT content FROM clipboard_history").size == 3 }
        compose.waitForText("beta 香蕉")

        compose.onNodeWithText("搜索剪贴板历史").performTextInput("苹果")
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("beta 香蕉")).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("alpha 苹果").assertExists()
        compose.onNode(hasContentDescription("删除") and hasAnyAncestor(hasText("gamma 苹果派"))).performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("gamma 苹果派")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf("alpha 苹果", "beta 香蕉"), queryAppDb("SELECT content FROM clipboard_history ORDER BY content"))

        compose.onNodeWithText("搜索剪贴板历史").performTextClearance()
        compose.onNodeWithText("清空全部").performClick()
        compose.onNodeWithText("清空").performClick()
        compose.waitUntil(5_000) { queryAppDb("SELECT content FROM clipboard_history").isEmpty() }
        service.destroy()
    }
}
