package work.siqi.app.tools

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.MainActivity

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h914dp")
class UnitConverterJobTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    @Test
    fun convertsKilometresAndCelsiusAndSwitchesUnitListsWithCategory() {
        compose.openTool("单位换算器")

        // Default pair is m -> km; swapping makes the upper value 1 km.
        compose.onNodeWithText("交换单位").performClick()
        field(0).assertTextEquals("1")
        field(1).assertTextEquals("1000")
        compose.onNodeWithText("1 km =").assertExists()

        compose.onNodeWithText("温度").performClick()
        compose.waitForIdle()
        field(0).performTextReplacement("100")
        field(1).assertTextEquals("212")
        compose.onNodeWithText("100 °C =").assertExists()
        compose.scrollTo(hasText("开尔文 (K)"))
        compose.onAllNodesWithText("米 (m)").assertCountEquals(0)
    }
}
