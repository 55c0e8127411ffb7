package work.siqi.app.tools

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity
import work.siqi.app.core.tools.CalculatorEngine
import work.siqi.app.core.tools.CalculatorResult

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class CalculatorJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun press(keys: String) = keys.forEach { key ->
        compose.onNode(hasText(key.toString()) and hasClickAction()).performClick()
    }

    @Test
    fun evaluatesIntoHistoryShowsEngineErrorAndCopiesAndDeletesHistoryItem() {
        compose.openTool("表达式计算器")

        press("12*(3+4)")
        compose.onNodeWithText(" 计算并保存").performClick()
        compose.waitForText("12*(3+4) = 84")
        assertEquals(listOf("12*(3+4)|84"), queryAppDb("SELECT expression, result FROM calculator_history"))

        press("C2+*3")
        compose.onNodeWithText(" 计算并保存").performClick()
        val engineError = (CalculatorEngine.evaluate("2+*3") as CalculatorResult.Error).message
        compose.onNodeWithText(engineError).assertExists()

        compose.onNodeWithContentDescription("复制结果").performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("84", clipboard.primaryClip!!.getItemAt(0).text.toString())

        compose.onNodeWithContentDescription("删除").performClick()
        compose.waitForText("暂无计算历史")
        assertEquals(emptyList<String>(), queryAppDb("SELECT id FROM calculator_history"))
    }
}
