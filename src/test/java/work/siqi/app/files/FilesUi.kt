package work.siqi.app.files

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider

fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMs: Long = 10_000) {
    try {
        waitUntil(timeoutMs) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("no \"$text\" on screen:\n" + onRoot().printToString(), e)
    }
}

fun ComposeTestRule.waitGone(text: String, timeoutMs: Long = 10_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Clicks the node labelled [label] that lies on the same row as the text [anchor]. */
fun ComposeTestRule.clickInRow(anchor: String, label: String) {
    val row = onAllNodesWithText(anchor).fetchSemanticsNodes().first().boundsInRoot
    val matcher = hasText(label) or hasContentDescription(label)
    val nodes = onAllNodes(matcher).fetchSemanticsNodes()
    val index = nodes.indices.first { nodes[it].boundsInRoot.top < row.bottom && nodes[it].boundsInRoot.bottom > row.top }
    onAllNodes(matcher)[index].performClick()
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
