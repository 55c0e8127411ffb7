package work.siqi.app.tools

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class RandomPasswordJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun textMatching(regex: Regex) = SemanticsMatcher("text matches $regex") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { regex.matches(it.text) } == true
    }

    private fun textOf(matcher: SemanticsMatcher): String =
        compose.onNode(matcher).fetchSemanticsNode().config[SemanticsProperties.Text].first().text

    @Test
    fun passwordFromChosenCharsetsWithStrengthAndRandomNumberInRangeAndInvertedRange() {
        compose.openTool("随机数与密码生成器")

        compose.onNodeWithText("特殊符号", substring = true).performClick()
        val password = textOf(textMatching(Regex("[A-Za-z0-9]{16}")))
        assertTrue(password.any(Char::isUpperCase) && password.any(Char::isLowerCase) && password.any(Char::isDigit))
        compose.onNodeWithText("强度：极强").assertExists()
        compose.onNodeWithText("信息熵 ≈ 95.3 bits（字符池 62）").assertExists()

        compose.scrollTo(hasText("生成"))
        compose.onNodeWithText("最小值").performTextReplacement("10")
        compose.onNodeWithText("最大值").performTextReplacement("20")
        compose.onNodeWithText("个数").performTextReplacement("1")
        compose.onNodeWithText("生成").performClick()
        compose.scrollTo(hasText("共 1 个"))
        val number = textOf(textMatching(Regex("\\d+")) and hasText("共 1 个").not()).toLong()
        assertTrue(number in 10..20)

        compose.scrollTo(hasText("生成"))
        compose.onNodeWithText("最小值").performTextReplacement("30")
        compose.onNodeWithText("生成").performClick()
        compose.onNodeWithText("最小值不能大于最大值").assertExists()
    }
}
