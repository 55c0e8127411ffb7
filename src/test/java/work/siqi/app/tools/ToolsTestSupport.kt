package work.siqi.app.tools

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import android.content.Context

/** Opens the 工具 tab from the bottom bar, then the hub row titled [title]. */
fun ComposeTestRule.openTool(title: String) {
    waitForIdle()
    onNodeWithText("工具").performClick()
    waitForIdle()
    scrollTo(hasText(title))
    onNodeWithText(title).performClick()
    waitForIdle()
}

/** Scrolls the screen's lazy list until a node matching [matcher] is composed. */
fun ComposeTestRule.scrollTo(matcher: SemanticsMatcher) {
    onNode(hasScrollToNodeAction()).performScrollToNode(matcher)
}

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 5_000) {
    waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty() }
}

/** Reads rows of the app's Room database file directly, one string per row (columns joined by '|'). */
fun queryAppDb(sql: String, vararg args: String): List<String> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val db = SQLiteDatabase.openDatabase(context.getDatabasePath("siqi_work.db").path, null, SQLiteDatabase.OPEN_READONLY)
    return db.use {
        it.rawQuery(sql, args).use { c ->
            buildList { while (c.moveToNext()) add((0 until c.columnCount).joinToString("|") { i -> c.getString(i) }) }
        }
    }
}
