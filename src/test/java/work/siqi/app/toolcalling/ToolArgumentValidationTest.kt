package work.siqi.app.toolcalling

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import work.siqi.app.core.toolcalling.ToolRegistryCatalog
import work.siqi.app.core.toolcalling.ToolValidationOutcome

class ToolArgumentValidationTest {

    private val catalog = ToolRegistryCatalog()

    private fun error(tool: String, args: String) =
        (catalog.validate(tool, args) as ToolValidationOutcome.Invalid).error

    @Test
    fun schemaCheckRefusesMissingAndMistypedArguments() {
        // Missing and blank required strings are both missing; allowEmpty and optional ones pass.
        error("note_save", """{"title": "  "}""").let {
            assertEquals("MISSING_REQUIRED_PARAMS", it.code)
            assertEquals(listOf("title", "content"), it.missingParams)
            assertEquals("缺少必填参数：title, content", it.message)
        }
        assertTrue(catalog.validate("list_files", """{"dir": ""}""") is ToolValidationOutcome.Valid)
        assertTrue(catalog.validate("get_device_info", "") is ToolValidationOutcome.Valid)

        // Quoted booleans, fractional integers and structured values are the wrong type, and a
        // type error outranks a missing field in the code while both appear in the message.
        assertEquals("INVALID_PARAM_TYPE", error("get_device_info", """{"include_storage": "true"}""").code)
        error("timer_set", """{"seconds": 3.0, "label": ["a"]}""").let {
            assertEquals("INVALID_PARAM_TYPE", it.code)
            assertEquals(2, it.typeErrors.size)
        }
        error("http_get", """{"timeout_sec": 5.5}""").let {
            assertEquals("INVALID_PARAM_TYPE", it.code)
            assertEquals("缺少必填参数：url；参数类型错误：timeout_sec 期望类型 integer，实际为 5.5", it.message)
        }

        // Unknown tools, broken JSON and non-object arguments are refused before any parameter check.
        assertEquals("UNKNOWN_TOOL", error("rm_rf", "{}").code)
        assertEquals("INVALID_JSON", error("calculator", """{"expression": """).code)
        assertEquals("ARGS_NOT_OBJECT", error("calculator", "[1]").code)
    }
}
