package work.siqi.app.files

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import android.content.Context
import android.net.Uri
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.data.files.FileBrowseSource
import work.siqi.app.data.files.FileCategoryFilter
import work.siqi.app.data.files.LocalFileManager
import work.siqi.app.data.files.ManagedFileItem

@RunWith(AndroidJUnit4::class)
class FileRulesTest {

    private val manager = LocalFileManager(ApplicationProvider.getApplicationContext(), object : DispatcherProvider {
        override val io = Dispatchers.Unconfined
        override val default = Dispatchers.Unconfined
        override val main = Dispatchers.Unconfined
    })
    private val dir = manager.appWorkspaceDir

    private fun item(file: File) = ManagedFileItem(
        id = "local:${file.path}", name = file.name, isDirectory = file.isDirectory, sizeBytes = file.length(),
        lastModifiedMs = 0L, mimeType = "text/plain", category = FileCategoryFilter.DOCUMENT,
        source = FileBrowseSource.APP_PRIVATE, localPath = file.path,
    )

    @Test
    fun namesAreCheckedBeforeAnythingIsWritten() = runBlocking {
        assertEquals("文件夹名称不合法", manager.createLocalFolder(dir, "  ").exceptionOrNull()?.message)
        assertEquals("文件夹名称不合法", manager.createLocalFolder(dir, "a/b").exceptionOrNull()?.message)
        assertEquals("docs", manager.createLocalFolder(dir, " docs ").getOrThrow().name)
        assertEquals("同名文件或目录已存在", manager.createLocalFolder(dir, "docs").exceptionOrNull()?.message)

        val note = manager.createSampleTextFile(dir, " ", "x").getOrThrow()
        assertTrue(note.name, note.name.startsWith("新建笔记_") && note.name.endsWith(".txt"))
        val other = File(dir, "other.txt").apply { writeText("o") }
        assertEquals("新名称不能为空且不能包含斜杠", manager.renameItem(item(note), "a/b").exceptionOrNull()?.message)
        assertEquals("新名称不能为空且不能包含斜杠", manager.renameItem(item(note), " ").exceptionOrNull()?.message)
        assertEquals("同目录下已存在同名文件：other.txt", manager.renameItem(item(note), "other.txt").exceptionOrNull()?.message)
        assertTrue(note.exists() && other.readText() == "o")
        val media = item(note).copy(localPath = null, source = FileBrowseSource.MEDIA_STORE)
        assertTrue(manager.renameItem(media, "n.txt").exceptionOrNull() is UnsupportedOperationException)
    }

    @Test
    fun directCopyKeepsExistingTargetsAndMoveRemovesTheSource() = runBlocking {
        val target = File(dir, "target").apply { mkdirs() }
        File(target, "a.txt").writeText("old")
        val source = File(dir, "a.txt").apply { writeText("new") }

        manager.copyOrMoveDirect(item(source), target, null, isMove = false).getOrThrow()
        assertEquals("old", File(target, "a.txt").readText())
        val copies = target.listFiles()!!.filter { it.name.endsWith("_a.txt") }
        assertEquals("new", copies.single().readText())
        assertTrue(source.exists())

        manager.copyOrMoveDirect(item(source), File(dir, "moved"), null, isMove = true).getOrThrow()
        assertEquals("new", File(dir, "moved/a.txt").readText())
        assertFalse(source.exists())

        assertEquals("当前仅支持单文件复制/移动", manager.copyOrMoveDirect(item(target), dir, null, isMove = false).exceptionOrNull()?.message)

        // A source that fails part-way leaves no truncated copy behind.
        val broken = Uri.parse("content://media/external/file/8")
        registerSourceThatBreaksAfterItsFirstChunk(broken)
        val partial = File(dir, "partial").apply { mkdirs() }
        val media = item(source).copy(name = "b.bin", localPath = null, contentUri = broken)
        assertEquals("读取中断", manager.copyOrMoveDirect(media, partial, null, isMove = false).exceptionOrNull()?.message)
        assertEquals(emptyList<String>(), partial.list()!!.toList())
    }
}

/** Serves [uri] as a stream that gives one chunk and then fails with "读取中断", as a removed card does. */
internal fun registerSourceThatBreaksAfterItsFirstChunk(uri: Uri) =
    shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver).registerInputStream(uri, object : InputStream() {
        var served = 0
        override fun read() = throw IOException("unused")
        override fun read(b: ByteArray, off: Int, len: Int): Int {
            if (served++ > 0) throw IOException("读取中断")
            return len.also { b.fill('a'.code.toByte(), off, off + it) }
        }
    })
