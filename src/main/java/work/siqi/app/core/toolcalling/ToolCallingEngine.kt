/*
 * Dispatches tool calls returned by the model to eight built-in handlers, each of which returns an
 * (ok, summary, JSON payload) triple. A call goes through executeBatch or executeSingle, which run
 * on the IO dispatcher. The catalog first validates the tool name and arguments.
 * dispatchBuiltInTool then runs the matching handler under withTimeout. Every outcome is written
 * through persistLog before a ToolCallExecutionResult is returned: success, handler failure,
 * timeout, exception, validation failure, or a user denial recorded by recordDenied. The file
 * tools share resolveSandboxPath, which limits paths to the app's filesDir, and
 * buildApprovalPrompts turns catalog metadata into confirmation cards.
 */
package work.siqi.app.core.toolcalling

import android.content.Context
import android.os.Build
import android.os.StatFs
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import okhttp3.Request
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.tools.CalculatorEngine
import work.siqi.app.core.tools.CalculatorResult
import work.siqi.app.data.remote.ChatToolDefinitionDto
import work.siqi.app.domain.model.ProviderConfig
import work.siqi.app.domain.model.QuickNote
import work.siqi.app.domain.model.ToolExecutionLog
import work.siqi.app.domain.model.ToolExecutionStatus
import work.siqi.app.domain.repository.QuickNoteRepository
import work.siqi.app.domain.repository.ToolExecutionLogRepository
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.widget.SiqiWidgetShared

/** OpenAI Tool Calling 分发引擎：8 大内置沙箱工具 + 参数校验 + 超时 + 日志落库。 */
@Singleton
class ToolCallingEngine @Inject constructor(
    @ApplicationContext private val appContext: Context,
    @Named("dev_http") private val httpClient: OkHttpClient,
    private val quickNoteRepository: QuickNoteRepository,
    private val logRepository: ToolExecutionLogRepository,
    private val dispatchers: DispatcherProvider,
) {
    /**
     * Limits shared by every call: the default per-tool timeout, the character caps on tool
     * output, and the maximum number of tool rounds.
     */
    companion object {
        /** 单工具默认超时 */
        const val DEFAULT_TOOL_TIMEOUT_MS = 30_000L

        /**
         * Caps on the characters kept from an HTTP body and from a read file; they are applied
         * with String.take, so they count characters.
         */
        private const val MAX_HTTP_BODY_CHARS = 4096
        private const val MAX_READ_FILE_CHARS = 16_384

        /** 多轮工具调用最大轮数上限 */
        const val MAX_TOOL_ROUNDS: Int = 5
    }

    /** 内置工具 Schema 目录（校验与分发所用） */
    val catalog: ToolRegistryCatalog = ToolRegistryCatalog(BuiltInToolSpecs.all)

    fun allTools(): List<ToolSpec> = catalog.allSpecs

    /**
     * Returns null for unknown names, and the lookup is left entirely to the catalog.
     */
    fun findTool(name: String): ToolSpec? = catalog.findSpec(name)

    /** 按名称判断是否高危工具（未命中返回 false） */
    fun requiresConfirmation(name: String): Boolean = catalog.findSpec(name)?.requiresConfirmation == true

    /** 由 Catalog 输出 OpenAI Tools 全量 Schema */
    fun toOpenAiToolDtos(): List<ChatToolDefinitionDto> = catalog.toOpenAiToolDtos()

    /** 聊天请求可携带的工具定义；未启用工具调用时为空列表。 */
    fun getAvailableTools(enabled: Boolean): List<ChatToolDefinitionDto> =
        if (enabled) toOpenAiToolDtos() else emptyList()

    /**
     * 聊天回合结束后执行模型返回的工具调用：含高危工具时先经 [confirmToolCalls] 征询用户，
     * 拒绝时高危调用仅落库 DENIED，其余调用照常执行。
     * aiReasoning and provider describe the turn that produced the calls; execution depends only on
     * the calls and the session.
     */
    suspend fun executeToolCalls(
        sessionId: String,
        pendingCalls: List<PendingToolCall>,
        aiReasoning: String,
        confirmToolCalls: suspend (List<PendingToolCallApproval>) -> Boolean,
        provider: ProviderConfig,
        autoExecute: Boolean = true,
    ): List<ToolCallExecutionResult> {
        val calls = pendingCalls.map { ToolCallRequest(id = it.id, name = it.name, argumentsJson = it.arguments) }
        val approvals = buildApprovalPrompts(calls)
        // Only calls that need confirmation are shown to the user, and the user is asked at most once.
        // With autoExecute off, every call needs confirmation.
        val risky = approvals.filter { !autoExecute || it.requiresConfirmation }
        val approved = risky.isEmpty() || confirmToolCalls(risky)
        val riskyIds = risky.map { it.callId }.toSet()
        return calls.map { call ->
            if (!approved && call.id in riskyIds) recordDenied(call, sessionId) else executeSingle(call, sessionId)
        }
    }

    /**
     * 生成授权卡片 UI 模型（字段来自 Catalog 元数据与模型返回的调用；未知工具按需确认处理）。
     * 参数校验仍由 [executeSingle] 内 catalog.validate 执行。
     */
    fun buildApprovalPrompts(calls: List<ToolCallRequest>): List<PendingToolCallApproval> =
        calls.map { call ->
            val spec = catalog.findSpec(call.name)
            // An unknown tool still gets a card: it falls back to the raw call name and a
            // placeholder declaration, and requiresConfirmation defaults to true so the user is
            // asked. executeSingle later rejects the call during validation.
            PendingToolCallApproval(
                callId = call.id,
                toolName = call.name,
                displayName = spec?.displayName ?: call.name,
                permissionDeclaration = spec?.permissionDeclaration
                    ?: "未知工具（将在校验阶段拒绝）",
                requiresConfirmation = spec?.requiresConfirmation ?: true,
                argumentsJson = call.argumentsJson,
            )
        }

    /**
     * 按模型返回的工具调用列表分发执行；parallel=true 且多于一个调用时使用 async 并行。
     * 全程落库 ToolExecutionLog；每支路独立超时与异常捕获，不影响其他路。
     */
    suspend fun executeBatch(
        calls: List<ToolCallRequest>,
        parallel: Boolean = false,
        sessionId: String? = null,
        timeoutMs: Long = DEFAULT_TOOL_TIMEOUT_MS,
    ): List<ToolCallExecutionResult> = withContext(dispatchers.io) {
        // An empty input list returns at once and writes no log rows.
        if (calls.isEmpty()) return@withContext emptyList()
        // Work fans out only when parallel is set and there are two or more calls; a single call
        // always takes the sequential branch.
        if (parallel && calls.size > 1) {
            // coroutineScope waits for every branch. executeSingle catches its own exceptions, so
            // a failing tool yields a FAILED result instead of cancelling its siblings, and
            // awaitAll keeps the results in input order.
            coroutineScope {
                calls.map { call ->
                    async { executeSingle(call, sessionId, timeoutMs) }
                }.awaitAll()
            }
        } else {
            // Calls run one after another in input order, each with its own full timeout, so the
            // total time can reach calls.size × timeoutMs.
            calls.map { call -> executeSingle(call, sessionId, timeoutMs) }
        }
    }

    /** 拒绝路径：不执行工具，仅落库标记 DENIED */
    suspend fun recordDenied(
        call: ToolCallRequest,
        sessionId: String? = null,
        reason: String = "用户拒绝授权执行高危工具",
    ): ToolCallExecutionResult = withContext(dispatchers.io) {
        // The payload uses the same ok/code/error shape as the other failures, with code
        // USER_DENIED, so the model receives a structured refusal.
        val payload = buildJsonObject {
            put("ok", false)
            put("code", "USER_DENIED")
            put("tool", call.name)
            put("error", reason)
        }.toString()
        // Denied calls are logged with durationMs 0 because no handler ran.
        persistLog(
            sessionId = sessionId,
            toolName = call.name,
            argumentsJson = call.argumentsJson,
            summary = reason,
            rawResult = payload,
            durationMs = 0L,
            status = ToolExecutionStatus.DENIED,
        )
        ToolCallExecutionResult(
            callId = call.id,
            toolName = call.name,
            status = ToolExecutionStatus.DENIED,
            rawOutputJson = payload,
            summary = reason,
            durationMs = 0L,
        )
    }

    /** 经 Catalog 校验参数 → 带超时执行内置工具 → 落库 → 返回结构化结果 */
    suspend fun executeSingle(
        call: ToolCallRequest,
        sessionId: String? = null,
        timeoutMs: Long = DEFAULT_TOOL_TIMEOUT_MS,
    ): ToolCallExecutionResult = withContext(dispatchers.io) {
        // The start time is taken before validation, so the durations below include validation
        // time.
        val startedAt = System.currentTimeMillis()
        val validation = catalog.validate(call.name, call.argumentsJson)
        // On a validation failure the handler is never dispatched: the structured error is logged
        // as FAILED and returned at once.
        if (validation is ToolValidationOutcome.Invalid) {
            val err = validation.error
            val failPayload = err.toStructuredErrorJson()
            // coerceAtLeast(1L) keeps the logged duration at 1 ms or more even when validation
            // finishes within the same clock millisecond.
            val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(1L)
            // A blank tool name is logged as "unknown" so the row has a name, while the returned
            // result keeps the original name.
            persistLog(
                sessionId = sessionId,
                toolName = call.name.ifBlank { "unknown" },
                argumentsJson = call.argumentsJson,
                summary = "参数校验失败：${err.message}",
                rawResult = failPayload,
                durationMs = durationMs,
                status = ToolExecutionStatus.FAILED,
            )
            return@withContext ToolCallExecutionResult(
                callId = call.id,
                toolName = call.name,
                status = ToolExecutionStatus.FAILED,
                rawOutputJson = failPayload,
                summary = err.message,
                durationMs = durationMs,
            )
        }

        // This cast cannot fail because Invalid has already returned above; validation.args is the
        // parsed argument object given to the handler.
        val validSpec = (validation as ToolValidationOutcome.Valid).spec

        try {
            // withTimeout throws TimeoutCancellationException once timeoutMs has elapsed;
            // otherwise the handler's triple is unpacked into ok, summary and payload.
            val (ok, summary, payload) = withTimeout(timeoutMs) {
                dispatchBuiltInTool(validSpec.name, validation.args)
            }
            val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(1L)
            // A handler that returns ok=false, such as a missing file or a non-2xx HTTP status, is
            // logged as FAILED through this normal path rather than through the catch blocks.
            val status = if (ok) ToolExecutionStatus.SUCCEEDED else ToolExecutionStatus.FAILED
            persistLog(
                sessionId = sessionId,
                toolName = validSpec.name,
                argumentsJson = call.argumentsJson,
                summary = summary,
                rawResult = payload,
                durationMs = durationMs,
                status = status,
            )
            ToolCallExecutionResult(
                callId = call.id,
                toolName = validSpec.name,
                status = status,
                rawOutputJson = payload,
                summary = summary,
                durationMs = durationMs,
            )
        } catch (e: TimeoutCancellationException) {
            // This catch must stay ahead of the generic Exception catch, since
            // TimeoutCancellationException is also an Exception. The duration is raised to at
            // least timeoutMs, so a clock reading of 29999 is logged as 30000.
            val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(timeoutMs)
            // Uses integer division: a 1500 ms timeout reads as ">1 seconds" and a 500 ms timeout
            // as ">0".
            val summary = "工具 ${validSpec.name} 执行超时（>${timeoutMs / 1000}秒）"
            val payload = buildJsonObject {
                put("ok", false)
                put("code", "TIMEOUT")
                put("error", summary)
            }.toString()
            persistLog(
                sessionId = sessionId,
                toolName = validSpec.name,
                argumentsJson = call.argumentsJson,
                summary = summary,
                rawResult = payload,
                durationMs = durationMs,
                status = ToolExecutionStatus.TIMEOUT,
            )
            ToolCallExecutionResult(
                callId = call.id,
                toolName = validSpec.name,
                status = ToolExecutionStatus.TIMEOUT,
                rawOutputJson = payload,
                summary = summary,
                durationMs = durationMs,
            )
        } catch (e: Exception) {
            // Any other exception from a handler, such as a network failure in http_get or an I/O
            // error, becomes FAILED with code EXECUTION_ERROR. When the exception has no message,
            // its class name is used instead.
            val durationMs = (System.currentTimeMillis() - startedAt).coerceAtLeast(1L)
            val summary = "工具执行异常：${e.message ?: e.javaClass.simpleName}"
            val payload = buildJsonObject {
                put("ok", false)
                put("code", "EXECUTION_ERROR")
                put("error", summary)
            }.toString()
            persistLog(
                sessionId = sessionId,
                toolName = validSpec.name,
                argumentsJson = call.argumentsJson,
                summary = summary,
                rawResult = payload,
                durationMs = durationMs,
                status = ToolExecutionStatus.FAILED,
            )
            ToolCallExecutionResult(
                callId = call.id,
                toolName = validSpec.name,
                status = ToolExecutionStatus.FAILED,
                rawOutputJson = payload,
                summary = summary,
                durationMs = durationMs,
            )
        }
    }

    /**
     * Routes by the validated spec name. A name that the catalog accepts but that has no branch
     * here falls to else and returns a failure triple rather than throwing.
     */
    private suspend fun dispatchBuiltInTool(
        toolName: String,
        args: JsonObject,
    ): Triple<Boolean, String, String> = when (toolName) {
        "get_device_info" -> runGetDeviceInfo(args)
        "read_file" -> runReadFile(args)
        "list_files" -> runListFiles(args)
        "calculator" -> runCalculator(args)
        "http_get" -> runHttpGet(args)
        "shell_echo" -> runShellEcho(args)
        "note_save" -> runNoteSave(args)
        "timer_set" -> runTimerSet(args)
        else -> {
            val msg = "未实现的内置工具：$toolName"
            Triple(false, msg, buildJsonObject { put("ok", false); put("error", msg) }.toString())
        }
    }

    private fun runGetDeviceInfo(args: JsonObject): Triple<Boolean, String, String> {
        // include_storage defaults to true when it is absent or not a boolean.
        val includeStorage = args["include_storage"]?.jsonPrimitive?.booleanOrNull ?: true
        val runtime = Runtime.getRuntime()
        // Byte counts are divided by this using integer division, so 1.9 MB is reported as 1.
        val mb = 1024L * 1024L
        val payload = buildJsonObject {
            put("ok", true)
            put("manufacturer", Build.MANUFACTURER ?: "")
            put("brand", Build.BRAND ?: "")
            put("model", Build.MODEL ?: "")
            put("android_release", Build.VERSION.RELEASE ?: "")
            put("sdk_int", Build.VERSION.SDK_INT)
            put("cpu_cores", runtime.availableProcessors())
            put("abis", JsonArray(Build.SUPPORTED_ABIS.map { JsonPrimitive(it) }))
            put("jvm_max_heap_mb", runtime.maxMemory() / mb)
            // Used heap is the allocated heap minus its free part, measured within the current
            // heap rather than against maxMemory.
            put("jvm_used_heap_mb", (runtime.totalMemory() - runtime.freeMemory()) / mb)
            if (includeStorage) {
                // StatFs reports on the whole filesystem volume that holds filesDir, not only on
                // the app's own files.
                val stat = StatFs(appContext.filesDir.absolutePath)
                put("sandbox_usable_mb", stat.availableBytes / mb)
                put("sandbox_total_mb", stat.totalBytes / mb)
            }
        }
        val summary = "${Build.BRAND} ${Build.MODEL} · Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
        return Triple(true, summary, payload.toString())
    }

    /**
     * Creates workspace/readme.txt under filesDir when it is missing, so the sandbox has something
     * to list or read. runCatching swallows any I/O failure, so path resolution goes ahead either
     * way.
     */
    private fun ensureSandboxSampleFile() {
        runCatching {
            val dir = File(appContext.filesDir, "workspace").also { it.mkdirs() }
            val sample = File(dir, "readme.txt")
            if (!sample.exists()) {
                sample.writeText(
                    "思祈.Work 应用沙箱工作区示例文件。\n仅允许 AI 工具在应用私有 filesDir 沙箱白名单内只读访问。\n",
                )
            }
        }
    }

    private fun resolveSandboxPath(pathArg: String): Result<File> {
        ensureSandboxSampleFile()
        // Backslashes are turned into slashes so that Windows-style input meets the same checks.
        val raw = pathArg.trim().replace('\\', '/')
        if (raw.startsWith("/")) return Result.failure(IllegalArgumentException("路径安全拦截：仅允许应用沙箱内相对路径，禁止绝对路径或 `..` 目录穿越"))
        // Any ".." substring is refused before canonicalisation, including a name such as "a..b".
        if (raw.contains("..")) return Result.failure(IllegalArgumentException("路径安全拦截：仅允许应用沙箱内相对路径，禁止绝对路径或 `..` 目录穿越"))
        val root = appContext.filesDir.canonicalFile
        // An empty path means the root itself. Otherwise canonicalFile resolves dot segments and
        // links, so the prefix check below compares real locations.
        val resolved = if (raw.isEmpty()) root else File(root, raw).canonicalFile
        // A trailing separator is added so that a sibling such as files2 cannot match the prefix
        // of files; for example, root /data/x/files gives the prefix /data/x/files/.
        val rootPath = root.path.trimEnd(File.separatorChar) + File.separatorChar
        if (resolved != root && !resolved.path.startsWith(rootPath)) {
            return Result.failure(IllegalArgumentException("路径越界拦截：目标不在应用私有沙箱白名单内"))
        }
        return Result.success(resolved)
    }

    private fun runReadFile(args: JsonObject): Triple<Boolean, String, String> {
        // A missing path becomes empty, which resolves to the root directory and then fails the
        // isFile check with FILE_NOT_FOUND.
        val pathArg = args["path"]?.jsonPrimitive?.contentOrNull ?: ""
        var err: String? = null
        // getOrElse stores the failure message in err and yields null, so the branch below can
        // report SANDBOX_VIOLATION with that message.
        val resolved = resolveSandboxPath(pathArg).getOrElse {
            err = it.message ?: "路径被拦截"
            null
        }
        if (resolved == null) {
            val payload = buildJsonObject {
                put("ok", false)
                put("code", "SANDBOX_VIOLATION")
                put("error", err ?: "路径被拦截")
            }.toString()
            return Triple(false, err ?: "路径被拦截", payload)
        }
        return when {
            !resolved.exists() || !resolved.isFile -> {
                val s = "沙箱文件不存在：$pathArg"
                Triple(
                    false,
                    s,
                    buildJsonObject {
                        put("ok", false)
                        put("code", "FILE_NOT_FOUND")
                        put("error", s)
                    }.toString(),
                )
            }
            else -> {
                // Reads the whole file into memory as UTF-8, then keeps only the first
                // MAX_READ_FILE_CHARS characters.
                val fullText = resolved.readText(Charsets.UTF_8)
                val text = fullText.take(MAX_READ_FILE_CHARS)
                val payload = buildJsonObject {
                    put("ok", true)
                    put("path", pathArg)
                    put("size_bytes", resolved.length())
                    put("truncated", fullText.length > MAX_READ_FILE_CHARS)
                    put("content", text)
                }
                Triple(true, "已读取 $pathArg（${resolved.length()} 字节）", payload.toString())
            }
        }
    }

    private fun runListFiles(args: JsonObject): Triple<Boolean, String, String> {
        // An empty dir argument means the sandbox root, which the payload shows as "." and the
        // summary shows as the root label.
        val dirArg = args["dir"]?.jsonPrimitive?.contentOrNull ?: ""
        var err: String? = null
        val resolved = resolveSandboxPath(dirArg).getOrElse {
            err = it.message ?: "目录被拦截"
            null
        }
        if (resolved == null) {
            val msg = err ?: "目录被拦截"
            val payload = buildJsonObject {
                put("ok", false)
                put("code", "SANDBOX_VIOLATION")
                put("error", msg)
            }.toString()
            return Triple(false, msg, payload)
        }
        if (!resolved.exists() || !resolved.isDirectory) {
            val s = "沙箱目录不存在：${dirArg.ifBlank { "/" }}"
            return Triple(
                false,
                s,
                buildJsonObject {
                    put("ok", false)
                    put("code", "DIR_NOT_FOUND")
                    put("error", s)
                }.toString(),
            )
        }
        // 目录优先，其次按名称（忽略大小写）排序，最多 100 项
        val entries = resolved.listFiles().orEmpty()
            .sortedWith(compareByDescending<File> { it.isDirectory }.thenBy { it.name.lowercase() })
            .take(100)
        val arr = buildJsonArray {
            entries.forEach { f ->
                add(
                    buildJsonObject {
                        put("name", f.name)
                        put("is_dir", f.isDirectory)
                        // Directories report a size of 0 instead of whatever File.length returns
                        // for them.
                        put("size_bytes", if (f.isFile) f.length() else 0L)
                    },
                )
            }
        }
        val payload = buildJsonObject {
            put("ok", true)
            put("dir", dirArg.ifBlank { "." })
            // count is taken after the 100-entry cap, so it can be smaller than the real number of
            // entries in the directory.
            put("count", entries.size)
            put("entries", arr)
        }
        val label = dirArg.ifBlank { "沙箱根目录" }
        return Triple(true, "列出 $label 共 ${entries.size} 项", payload.toString())
    }

    private fun runCalculator(args: JsonObject): Triple<Boolean, String, String> {
        val expression = args["expression"]?.jsonPrimitive?.contentOrNull ?: ""
        // The when covers Success and Error with no else branch. An empty expression is passed to
        // the engine unchanged.
        return when (val result = CalculatorEngine.evaluate(expression)) {
            is CalculatorResult.Success -> {
                val payload = buildJsonObject {
                    put("ok", true)
                    put("expression", expression)
                    put("result", result.formatted)
                }
                Triple(true, "$expression = ${result.formatted}", payload.toString())
            }
            is CalculatorResult.Error -> {
                val payload = buildJsonObject {
                    put("ok", false)
                    put("expression", expression)
                    put("error", result.message)
                }
                Triple(false, "计算失败：${result.message}", payload.toString())
            }
        }
    }

    private fun runHttpGet(args: JsonObject): Triple<Boolean, String, String> {
        val url = args["url"]?.jsonPrimitive?.contentOrNull?.trim() ?: ""
        // The scheme check ignores case. Any other input, including an empty url, returns
        // INVALID_SCHEME without making a network call.
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            val payload = buildJsonObject {
                put("ok", false)
                put("code", "INVALID_SCHEME")
                put("error", "仅支持 http:// 或 https:// 协议 URL")
            }.toString()
            return Triple(false, "仅支持 http:// 或 https:// 协议 URL", payload)
        }
        val timeoutSec = args["timeout_sec"]?.jsonPrimitive?.longOrNull ?: 15L
        // timeout_sec defaults to 15 and is clamped to 1..25, so a request for 60 becomes 25,
        // which stays under the 30 s default tool timeout.
        val bounded = timeoutSec.coerceIn(1, 25)
        // newBuilder derives a client from the injected one, sharing its connection pool, and sets
        // the bounded value on all three timeouts.
        val client = httpClient.newBuilder()
            .connectTimeout(bounded, TimeUnit.SECONDS)
            .readTimeout(bounded, TimeUnit.SECONDS)
            .callTimeout(bounded, TimeUnit.SECONDS)
            .build()
        // A blocking execute on the IO dispatcher, with use closing the response. A non-2xx status
        // is returned as ok=false rather than thrown.
        client.newCall(
            Request.Builder().url(url).get().build(),
        ).execute().use { response ->
            val body = response.body?.string().orEmpty()
            val truncated = body.take(MAX_HTTP_BODY_CHARS)
            val payload = buildJsonObject {
                put("ok", response.isSuccessful)
                put("status_code", response.code)
                put("content_type", response.header("Content-Type").orEmpty())
                put("truncated", body.length > MAX_HTTP_BODY_CHARS)
                put("body", truncated)
            }
            // The summary reports the full body length, measured before truncation.
            val summary = "HTTP ${response.code} · 返回 ${body.length} 字符"
            return Triple(response.isSuccessful, summary, payload.toString())
        }
    }

    /**
     * Returns the text unchanged inside the payload and starts no process; the summary shows at
     * most the first 60 characters.
     */
    private fun runShellEcho(args: JsonObject): Triple<Boolean, String, String> {
        val text = args["text"]?.jsonPrimitive?.contentOrNull ?: ""
        val payload = buildJsonObject {
            put("ok", true)
            put("echo", text)
            put("sandbox_policy", "RESTRICTED_ECHO_ONLY（已禁用真实系统 Shell 调用）")
        }
        return Triple(true, "安全回显：${text.take(60)}", payload.toString())
    }

    private suspend fun runNoteSave(args: JsonObject): Triple<Boolean, String, String> {
        // Absent fields become empty strings after trimming, and a note with empty fields is still
        // saved. Tags are stored in the note's tags field.
        val title = args["title"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        val content = args["content"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        val tags = args["tags"]?.jsonPrimitive?.contentOrNull?.trim().orEmpty()
        val now = System.currentTimeMillis()
        val note = QuickNote(
            id = UUID.randomUUID().toString(),
            title = title,
            content = content,
            source = "AI 工具调用",
            tags = tags,
            createdAt = now,
            updatedAt = now,
        )
        // The widget steps run only after the repository reports Success; Error and Loading return
        // failure triples and skip them.
        when (val saveResult = quickNoteRepository.saveNote(note)) {
            is AppResult.Success -> Unit
            is AppResult.Error -> {
                val payload = buildJsonObject {
                    put("ok", false)
                    put("error", saveResult.error.message)
                }.toString()
                return Triple(false, "保存笔记失败：${saveResult.error.message}", payload)
            }
            AppResult.Loading -> return Triple(false, "保存状态异常", "{\"ok\":false}")
        }
        SiqiWidgetShared.saveLatestNoteMirror(appContext, note.title, note.content, now)
        // Widget refresh failures are swallowed, so the call still reports success once the note
        // is stored.
        runCatching { SiqiWidgetShared.refreshAllWidgets(appContext) }
        val payload = buildJsonObject {
            put("ok", true)
            put("note_id", note.id)
            put("title", note.title)
            put("saved_at", now)
        }
        return Triple(true, "已保存笔记「${note.title}」至 Room", payload.toString())
    }

    private fun runTimerSet(args: JsonObject): Triple<Boolean, String, String> {
        val seconds = args["seconds"]?.jsonPrimitive?.longOrNull ?: 0L
        // Missing or non-integer seconds default to 0, which fails the 1..86400 range check and
        // returns OUT_OF_RANGE.
        if (seconds !in 1..86_400L) {
            val s = "倒计时秒数必须在 1–86400 之间"
            return Triple(
                false,
                s,
                buildJsonObject {
                    put("ok", false)
                    put("code", "OUT_OF_RANGE")
                    put("error", s)
                }.toString(),
            )
        }
        // label falls back to the default both when it is missing and when it is blank. Here it is
        // used only in the payload and the summary.
        val label = args["label"]?.jsonPrimitive?.contentOrNull?.ifBlank { "AI 设定倒计时" } ?: "AI 设定倒计时"
        val autoStart = args["auto_start"]?.jsonPrimitive?.booleanOrNull ?: true
        val targetMillis = seconds * 1000L
        // The countdown target, e.g. 90 seconds → 90000 ms, is configured before any start call.
        // With auto_start=false it is only configured and no service is started.
        TimerServiceBus.configureCountdown(targetMillis)
        var serviceStarted = false
        // serviceStarted stays false when auto_start is false or when start reports failure, and
        // both cases still return ok=true.
        if (autoStart) {
            serviceStarted = TimerForegroundService.start(appContext, TimerMode.COUNTDOWN)
        }
        val payload = buildJsonObject {
            put("ok", true)
            put("seconds", seconds)
            put("label", label)
            put("auto_start_requested", autoStart)
            put("foreground_service_started", serviceStarted)
        }
        val summary = if (serviceStarted) {
            "已启动 $seconds 秒前台倒计时（$label）"
        } else {
            "已设定 $seconds 秒倒计时（$label）"
        }
        return Triple(true, summary, payload.toString())
    }

    private suspend fun persistLog(
        sessionId: String?,
        toolName: String,
        argumentsJson: String,
        summary: String,
        rawResult: String,
        durationMs: Long,
        status: ToolExecutionStatus,
    ) {
        // Fields are cut to 2000, 500 and 4000 characters before being stored, so long payloads
        // appear truncated in the log while the caller still receives the full rawResult.
        logRepository.recordLog(
            ToolExecutionLog(
                id = UUID.randomUUID().toString(),
                sessionId = sessionId,
                toolName = toolName,
                argumentsJson = argumentsJson.take(2000),
                resultSummary = summary.take(500),
                rawResult = rawResult.take(4000),
                durationMs = durationMs,
                status = status,
                executedAt = System.currentTimeMillis(),
            ),
        )
    }
}
