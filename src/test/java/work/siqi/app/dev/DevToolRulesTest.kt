package work.siqi.app.dev

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.tools.ColorConverter
import work.siqi.app.core.tools.CpuInfoParser
import work.siqi.app.core.tools.JsonFormatResult
import work.siqi.app.core.tools.RegexEvalResult
import work.siqi.app.core.tools.RegexTesterEngine
import work.siqi.app.core.tools.RgbaColor
import work.siqi.app.core.tools.TextAndJsonTools
import work.siqi.app.data.repository.RoomHttpHistoryRepository
import work.siqi.app.di.DatabaseModule
import work.siqi.app.domain.model.HttpRequestHistoryItem

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class DevToolRulesTest {

    @Test
    fun cpuInfoParsingForArm64OldArmAndX86() {
        val arm64 = "processor\t: 0\nBogoMIPS\t: 38.40\nCPU architecture: 8\n\nprocessor\t: 1\nCPU architecture: 8\n\nHardware\t: Qualcomm SM8250\n"
        val a = CpuInfoParser.parse(arm64)
        assertEquals(2, a.coreCount)
        assertEquals("Qualcomm SM8250", a.modelName)
        assertEquals("ARMv8", a.architecture)

        val oldArm = "Processor\t: AArch64 Processor rev 4 (aarch64)\nprocessor\t: 0\nprocessor\t: 1\nprocessor\t: 2\nCPU architecture: AArch64\n"
        val o = CpuInfoParser.parse(oldArm)
        assertEquals(3, o.coreCount)
        assertEquals("AArch64 Processor rev 4 (aarch64)", o.modelName)
        assertEquals("AArch64", o.architecture)
        assertEquals("未知", o.hardware)

        val x86 = "processor\t: 0\nvendor_id\t: GenuineIntel\nmodel name\t: Intel(R) Core(TM) i7\n"
        val x = CpuInfoParser.parse(x86)
        assertEquals(1, x.coreCount)
        assertEquals("Intel(R) Core(TM) i7", x.modelName)
        assertEquals("GenuineIntel", x.hardware)
        assertEquals(System.getProperty("os.arch"), x.architecture)

        assertEquals(Runtime.getRuntime().availableProcessors(), CpuInfoParser.parse("").coreCount)
    }

    @Test
    fun hexParsingAcceptsTheFourFormsAndRejectsOthers() {
        assertEquals(RgbaColor(0xFF, 0x00, 0x88, 0xFF), ColorConverter.parseHex("#F08"))
        assertEquals(RgbaColor(0xFF, 0x00, 0x88, 0x88), ColorConverter.parseHex("8F08"))
        assertEquals(RgbaColor(0x67, 0x50, 0xA4, 0xFF), ColorConverter.parseHex(" #6750a4 "))
        assertEquals(RgbaColor(0x00, 0x00, 0x00, 0x80), ColorConverter.parseHex("#80000000"))
        assertNull(ColorConverter.parseHex("#12345"))
        assertNull(ColorConverter.parseHex("#GG0000"))
        assertNull(ColorConverter.parseHex("#"))
    }

    @Test
    fun regexOptionsGroupsReplacementAndErrors() {
        val text = "Ab1\nab2\nx.\ny"
        fun count(pattern: String, i: Boolean, m: Boolean, s: Boolean) =
            (RegexTesterEngine.evaluate(pattern, text, i, m, s) as RegexEvalResult.Valid).matches.size
        assertEquals(1, count("^ab", false, true, false))
        assertEquals(2, count("^ab", true, true, false))
        assertEquals(1, count("^ab", true, false, false))
        assertEquals(0, count("x..y", false, false, false))
        assertEquals(1, count("x..y", false, false, true))

        val r = RegexTesterEngine.evaluate("(a)(z)?(\\d)", "Ab1\na2", replacement = "[$3]") as RegexEvalResult.Valid
        val first = r.matches.single()
        assertEquals(listOf("a", null, "2"), first.groups)
        assertEquals(1, first.matchIndex)
        assertEquals(4 to 6, first.start to first.endExclusive)
        assertEquals("Ab1\n[2]", r.replaced)

        val bad = RegexTesterEngine.evaluate("(a", text)
        assertTrue((bad as RegexEvalResult.Invalid).message.startsWith("正则表达式语法错误："))
        assertEquals(RegexEvalResult.Valid(emptyList(), text), RegexTesterEngine.evaluate("", text, replacement = "q"))
    }

    @Test
    fun jsonErrorsNameThePlaceAndValidResultsDescribeTheRoot() {
        assertEquals("请输入 JSON 内容", (TextAndJsonTools.formatJson("   ") as JsonFormatResult.Invalid).errorMessage)
        val bad = TextAndJsonTools.formatJson("[1, 2,, 3]") as JsonFormatResult.Invalid
        assertTrue(bad.errorMessage, bad.errorMessage.startsWith("JSON 语法校验失败：") && bad.errorMessage.contains("offset"))
        val arr = TextAndJsonTools.formatJson("[1, {\"a\": null}]", pretty = false) as JsonFormatResult.Valid
        assertEquals("[1,{\"a\":null}]", arr.formatted)
        assertEquals("Array" to 2, arr.rootType to arr.itemCount)
        val prim = TextAndJsonTools.formatJson(" \"x\" ") as JsonFormatResult.Valid
        assertEquals("Primitive" to 1, prim.rootType to prim.itemCount)
    }

    @Test
    fun httpHistoryKeepsNewest200CapsPreviewSearchesAndDeletes() = runBlocking {
        val db = DatabaseModule.provideAppDatabase(ApplicationProvider.getApplicationContext<Context>())
        val repo = RoomHttpHistoryRepository(DatabaseModule.provideHttpRequestHistoryDao(db), DefaultDispatcherProvider())
        fun item(n: Int, method: String = "GET") = HttpRequestHistoryItem(
            if (n == 0) " " else "id-$n", method, "http://127.0.0.1/p$n", "", "", 200, 1, "", "x".repeat(20_000), null, n.toLong(),
        )
        for (n in 1..200) repo.saveRecord(item(n))
        val saved = (repo.saveRecord(item(0, "POST")) as work.siqi.app.core.AppResult.Success).data
        assertTrue(saved.id.startsWith("http-"))
        assertEquals(16_000, saved.responseBodyPreview.length)
        // Saved with the oldest time, the record itself was trimmed; saved again as the newest it stays.
        assertNull(repo.getRecord(saved.id))
        repo.saveRecord(saved.copy(createdAt = 1_000))

        assertEquals(200, repo.getCount())
        assertNull(repo.getRecord("id-1"))
        assertEquals(listOf(saved.id), repo.observeHistory(" post ", 10).first().map { it.id })
        assertEquals(listOf(saved.id, "id-200"), repo.observeHistory("", 2).first().map { it.id })

        repo.deleteRecord(saved.id)
        assertEquals(199, repo.getCount())
        assertTrue(repo.observeHistory("post", 10).first().isEmpty())
        db.close()
    }
}
