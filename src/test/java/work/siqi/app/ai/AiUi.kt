package work.siqi.app.ai

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent

import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import work.siqi.stubs.AndroidKeyStoreStub

/** Installs the AndroidKeyStore stand-in before the activity starts. */
class KeyStoreRule : ExternalResource() {
    override fun before() = AndroidKeyStoreStub.install()
}

/** Rows of a query on the app's own Room database, read through a second connection. */
fun queryDb(sql: String, vararg args: String): List<List<String?>> {
    val path = ApplicationProvider.getApplicationContext<android.content.Context>().getDatabasePath("siqi_work.db").path
    SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery(sql, args).use { c ->
            val rows = mutableListOf<List<String?>>()
            while (c.moveToNext()) rows += (0 until c.columnCount).map { c.getString(it) }
            return rows
        }
    }
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
    try {
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("no \"$text\" on screen:\n" + onRoot().printToString(), e)
    }
}

/** Clicks the first node labelled [label] that lies below the node showing [anchor] (the same card). */
fun SemanticsNodeInteractionsProvider.clickBelow(anchor: String, label: String) {
    // positionInRoot is not clipped to the screen, unlike boundsInRoot, so parts of a card below the fold count too.
    val top = onNodeWithText(anchor).fetchSemanticsNode().positionInRoot.y
    val matcher = hasText(label) or hasContentDescription(label)
    val nodes = onAllNodes(matcher).fetchSemanticsNodes()
    val index = nodes.indices.filter { nodes[it].positionInRoot.y > top }.minBy { nodes[it].positionInRoot.y }
    onAllNodes(matcher)[index].performSemanticsAction(SemanticsActions.OnClick)
}

/**
 * Adds an OpenAI-compatible provider pointing at [stub] through the providers screen, makes its
 * seeded model the default and returns to home.
 */
fun ComposeTestRule.useStubProvider(stub: work.siqi.stubs.LlmStubServer, apiKey: String, name: String = "Stub") {
    waitForText("管理供应商")
    onNodeWithText("管理供应商").click()
    // Home's shortcut carries the screen's title too: wait for the loaded provider list.
    waitForText("个供应商 · 启用并配置 Key", substring = true)
    onNode(hasContentDescription("添加供应商")).click()
    onNodeWithText("供应商名称").performTextInput(name)
    onNodeWithText("Base URL").performTextReplacement(stub.baseUrl)
    onNodeWithText("API Key").performTextInput(apiKey)
    onNodeWithText("保存").click()
    waitForText("已保存供应商「$name」", substring = true)
    // The list shows the provider and its seed model after the message: wait for the model in its card.
    scrollTo(name)
    waitFor { onAllNodes(hasText("GPT-4o mini") and inCard(name)).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasText("GPT-4o mini") and inCard(name)).click()
    waitForText("已将「GPT-4o mini」设为默认模型")
    onNode(hasContentDescription("返回")).click()
    waitForText("开始新对话")
}

/** Clicks the node labelled [label] whose vertical centre is nearest that of [anchor] (the same row). */
fun SemanticsNodeInteractionsProvider.clickInRow(anchor: String, label: String) {
    val y = onNodeWithText(anchor).fetchSemanticsNode().boundsInRoot.center.y
    val matcher = hasText(label) or hasContentDescription(label)
    val nodes = onAllNodes(matcher).fetchSemanticsNodes()
    val index = nodes.indices.minBy { kotlin.math.abs(nodes[it].boundsInRoot.center.y - y) }
    onAllNodes(matcher)[index].performSemanticsAction(SemanticsActions.OnClick)
}

/** Waits until the screen's list holds a node showing [text] and scrolls until it is composed. */
fun ComposeTestRule.scrollTo(text: String) = waitFor {
    runCatching { onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text, substring = true)) }.isSuccess
}

/** Matches the nodes that lie directly in the card titled [title]. */
fun inCard(title: String) = hasParent(hasAnyChild(hasText(title)))

/** Clicks the first node showing [text] through its click action, wherever it lies in its list. */
fun ComposeTestRule.tap(text: String) {
    onAllNodes(hasText(text))[0].performSemanticsAction(SemanticsActions.OnClick)
}

/** Clicks through the node's click action, so a snackbar lying over it cannot take the touch. */
fun androidx.compose.ui.test.SemanticsNodeInteraction.click() {
    performSemanticsAction(SemanticsActions.OnClick)
}

/** Waits for a condition on stored data, letting the app's main looper run meanwhile. */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    try {
        waitUntil(timeoutMs) {
            waitForIdle()
            condition()
        }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("condition not met; on screen:\n" + onAllNodes(isRoot()).printToString(Int.MAX_VALUE), e)
    }
}
