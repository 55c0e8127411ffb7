package work.siqi.app.files

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.provider.DocumentsContract
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.MainActivity
import work.siqi.app.ai.clickInRow
import work.siqi.app.ai.queryDb
import work.siqi.app.ai.waitForText
import work.siqi.stubs.DirectoryDocumentsProvider

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1000dp")
class FilesScreenTest {

    @get:Rule(order = 0)
    val work = AppWorkManagerRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val temp = TemporaryFolder()

    private val workspace: File
        get() = File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "workspace")

    private fun openFiles() {
        compose.onNodeWithText("文件").performClick()
        compose.waitForText("文件管理")
    }

    private fun newFolder(name: String) {
        compose.onNodeWithContentDescription("新建文件夹").performClick()
        compose.onNode(hasText("文件夹名称")).performTextInput(name)
        compose.onNodeWithText("确定").performClick()
    }

    private fun newNote(name: String, content: String) {
        compose.onNodeWithContentDescription("新建笔记").performClick()
        compose.onNode(hasText("文件名（留空自动命名）")).performTextInput(name)
        compose.onNode(hasText("内容")).performTextInput(content)
        compose.onNodeWithText("创建").performClick()
        compose.waitForText(name)
    }

    private fun rowAction(name: String, action: String) {
        compose.clickInRow(name, "更多操作")
        compose.onNodeWithText(action).performClick()
    }

    @Test
    fun createOpenRenameDetailDelete() {
        openFiles()
        newFolder("docs")
        compose.waitForText("docs")
        assertTrue(File(workspace, "docs").isDirectory)
        newNote("note.txt", "hello")
        assertEquals("hello", File(workspace, "note.txt").readText())

        compose.onNodeWithText("docs").performClick()
        compose.waitForText("${workspace.path}/docs")
        compose.waitForText("当前视图暂无匹配文件")
        compose.onNodeWithContentDescription("上级").performClick()
        compose.waitForText("note.txt")

        rowAction("note.txt", "重命名")
        compose.onNode(hasSetTextAction() and hasText("note.txt")).performTextReplacement("memo.txt")
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("已重命名为：memo.txt")
        assertTrue(File(workspace, "memo.txt").isFile)
        // The message comes before the listing is read again: wait for the renamed row.
        compose.waitForText("memo.txt")

        rowAction("memo.txt", "详细信息")
        compose.waitForText("类型：text/plain")
        compose.onNodeWithText("位置：${workspace.path}/memo.txt").assertExists()
        compose.onNodeWithText("关闭").performClick()

        rowAction("docs", "删除")
        compose.waitForText("确定删除文件夹「docs」及其全部内容？此操作无法撤销。")
        compose.onNodeWithText("删除").performClick()
        compose.waitForText("已删除：docs")
        assertFalse(File(workspace, "docs").exists())

        newFolder("a/b")
        compose.waitForText("新建目录失败：文件夹名称不合法")
        rowAction("memo.txt", "重命名")
        compose.onNode(hasSetTextAction() and hasText("memo.txt")).performTextReplacement("x/y.txt")
        compose.onNodeWithText("确定").performClick()
        compose.waitForText("重命名失败：新名称不能为空且不能包含斜杠")
        assertTrue(File(workspace, "memo.txt").isFile)
    }

    @Test
    fun copyAndMoveRunThroughFileOperationWorker() {
        openFiles()
        newFolder("inbox")
        compose.waitForText("inbox")
        compose.onNodeWithText("inbox").performClick()
        compose.waitForText("当前视图暂无匹配文件")
        newNote("a.txt", "alpha")
        newNote("b.txt", "beta")

        rowAction("a.txt", "复制到")
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("复制到应用私有工作区").performClick()
        compose.waitForText("后台复制已完成")
        compose.onNodeWithText("后台复制：a.txt").assertExists()
        assertEquals("alpha", File(workspace, "a.txt").readText())
        assertTrue(File(workspace, "inbox/a.txt").exists())

        rowAction("b.txt", "移动到")
        compose.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        compose.onNodeWithText("移动到应用私有工作区").performClick()
        compose.waitUntil(10_000) {
            queryDb("SELECT status FROM task_records WHERE title = ?", "移动文件：b.txt") == listOf(listOf("SUCCEEDED"))
        }
        assertEquals("beta", File(workspace, "b.txt").readText())
        assertFalse(File(workspace, "inbox/b.txt").exists())

        val records = queryDb("SELECT title, status, progress FROM task_records WHERE category = ? ORDER BY title", "文件管理")
        assertEquals(listOf(listOf("复制文件：a.txt", "SUCCEEDED", "100"), listOf("移动文件：b.txt", "SUCCEEDED", "100")), records)
    }

    @Test
    fun grantedSafTreeListsItsDocuments() {
        val shared = temp.newFolder("shared")
        File(shared, "report.pdf").writeText("%PDF")
        File(shared, "photos").mkdir()
        DirectoryDocumentsProvider.baseDir = shared
        Robolectric.buildContentProvider(DirectoryDocumentsProvider::class.java).create(
            ProviderInfo().apply { authority = DirectoryDocumentsProvider.AUTHORITY },
        )
        val tree = DocumentsContract.buildTreeDocumentUri(DirectoryDocumentsProvider.AUTHORITY, DirectoryDocumentsProvider.ROOT_ID)

        openFiles()
        compose.onNodeWithText("私有工作区").performClick()
        compose.onNodeWithText("SAF 目录").performClick()
        compose.waitForText("尚未授权 SAF 目录")
        compose.onNodeWithText("选择 SAF 目录").performClick()
        val activity = shadowOf(compose.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(tree))

        compose.waitForText("已授权 SAF 目录：shared")
        compose.waitForText("report.pdf")
        compose.onNodeWithText("photos").assertExists()
        val persisted = compose.activity.contentResolver.persistedUriPermissions.map { it.uri }
        assertEquals(listOf(tree), persisted)
    }

    @Test
    fun categoryFilterAndSortOrderChangeTheList() {
        openFiles()
        newFolder("zdir")
        compose.waitForText("zdir")
        newNote("b.txt", "small")
        newNote("a.zip", "a much longer body")

        compose.onNodeWithText("压缩包").performClick()
        compose.waitGone("b.txt")
        compose.onNodeWithText("a.zip").assertExists()
        compose.onNodeWithText("zdir").assertExists()
        compose.onNodeWithText("全部").performClick()
        compose.waitForText("b.txt")

        fun order() = listOf("zdir", "a.zip", "b.txt").sortedBy {
            compose.onAllNodesWithText(it).fetchSemanticsNodes().first().boundsInRoot.top
        }
        compose.onNodeWithText("修改时间 ↓").performClick()
        compose.onNodeWithText("名称").performClick()
        compose.waitForText("名称 ↑")
        assertEquals(listOf("zdir", "a.zip", "b.txt"), order())
        compose.onNodeWithText("名称 ↑").performClick()
        compose.onNodeWithText("名称").performClick()
        compose.waitForText("名称 ↓")
        assertEquals(listOf("zdir", "b.txt", "a.zip"), order())
        compose.onNodeWithText("名称 ↓").performClick()
        compose.onNodeWithText("大小").performClick()
        compose.waitForText("大小 ↓")
        assertEquals(listOf("zdir", "a.zip", "b.txt"), order())
    }
}
