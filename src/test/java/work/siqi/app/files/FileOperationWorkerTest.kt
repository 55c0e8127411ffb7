package work.siqi.app.files

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.ai.queryDb
import work.siqi.app.awaitWork
import work.siqi.app.worker.FileOperationWorker

@RunWith(AndroidJUnit4::class)
class FileOperationWorkerTest {

    @get:Rule
    val work = AppWorkManagerRule()

    private val app = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun run(source: String, targetDir: String) = awaitWork(
        OneTimeWorkRequestBuilder<FileOperationWorker>().setInputData(
            workDataOf(
                "operation" to "COPY", "source_type" to "LOCAL", "source_location" to source,
                "source_name" to File(source).name, "total_bytes" to File(source).length(),
                "target_type" to "LOCAL", "target_dir_location" to targetDir,
            ),
        ).build().also { WorkManager.getInstance(app).enqueue(it) }.id,
    )

    @Test
    fun copyOutcomes() {
        val target = File(app.filesDir, "t").apply { mkdirs() }
        File(target, "a.txt").writeText("old")
        File(target, "a_1.txt").writeText("old1")
        val source = File(app.filesDir, "a.txt").apply { writeText("fresh") }

        val copied = run(source.path, target.path)
        assertEquals(WorkInfo.State.SUCCEEDED, copied.state)
        assertEquals(5L, copied.outputData.getLong("copied_bytes", -1))
        assertEquals("fresh", File(target, "a_2.txt").readText())
        assertEquals("old", File(target, "a.txt").readText())

        val missing = run(File(app.filesDir, "none.txt").path, target.path)
        assertEquals(WorkInfo.State.FAILED, missing.state)
        assertEquals("无法读取源文件：none.txt", missing.outputData.getString("error"))

        val blank = run("", target.path)
        assertEquals("源路径或目标目录无效", blank.outputData.getString("error"))
        assertEquals(
            listOf(listOf("复制文件：a.txt", "SUCCEEDED"), listOf("复制文件：none.txt", "FAILED")),
            queryDb("SELECT title, status FROM task_records ORDER BY title"),
        )
    }

    @Test
    fun aReadErrorMidwayLeavesNoPartialTarget() {
        val target = File(app.filesDir, "partial").apply { mkdirs() }
        val source = Uri.parse("content://media/external/file/7")
        registerSourceThatBreaksAfterItsFirstChunk(source)

        val failed = awaitWork(
            OneTimeWorkRequestBuilder<FileOperationWorker>().setInputData(
                workDataOf(
                    "operation" to "COPY", "source_type" to "MEDIA", "source_location" to source.toString(),
                    "source_name" to "b.bin", "total_bytes" to 1_000_000L,
                    "target_type" to "LOCAL", "target_dir_location" to target.path,
                ),
            ).build().also { WorkManager.getInstance(app).enqueue(it) }.id,
        )

        assertEquals("读取中断", failed.outputData.getString("error"))
        assertEquals(emptyList<String>(), target.list()!!.toList())
    }
}
