/*
 * Runs a text tool screen whose state all lives in remembered MutableState holders created here.
 * The same holders are handed to the section composables, so a write in one section recomposes the
 * others. The chip row picks the active tool. Statistics are recomputed from the input text. The
 * output section exists only while there is output text. The small private read and write helpers
 * at the end wrap every .value access.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.JsonFormatResult
import work.siqi.app.core.tools.TextAndJsonTools
import work.siqi.app.core.tools.TextCaseMode
import work.siqi.app.core.tools.TextStats
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 文本处理工具箱。
 */
@Composable
fun TextToolsScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    // The active tool starts as CASE and is changed only by the chip row.
    val tab = remember { mutableStateOf(TextToolTab.CASE) }
    val inputText = remember { mutableStateOf("") }
    val outputText = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // This flag is kept apart from outputText, and only the options section receives it. The input
    // section gets its own flag, derived from whether the output is non-empty.
    val hasResult = remember { mutableStateOf(false) }
    // The dedup options start with trimming and empty-line removal on and sorting off. Only the
    // options section reads and writes them.
    val dedupTrim = remember { mutableStateOf(true) }
    val dedupRemoveEmpty = remember { mutableStateOf(true) }
    val dedupSort = remember { mutableStateOf(false) }

    // The remember key is the current input string, so analyzeText runs again only when the text
    // changes. Switching tabs or toggling options leaves the cached stats alone.
    val stats = remember(readInput(inputText)) { TextAndJsonTools.analyzeText(readInput(inputText)) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SiqiTopBar(
            title = "文本处理工具箱",
            subtitle = "字数统计 · 大小写 · 去重 · JSON · Base64/URL · 时间戳",
            onNavigateBack = onNavigateBack,
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One chip is drawn per enum entry, in declaration order, and the row scrolls sideways
            // when the chips overflow the width.
            for (item in TextToolTab.entries) {
                FilterChip(
                    selected = readTab(tab) == item,
                    onClick = {
                        writeTab(tab, item)
                        writeError(errorMessage, null)
                        writeHasResult(hasResult, false)
                    },
                    label = { Text(item.label) },
                )
            }
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                TextStatsSection(stats = stats)
            }

            item {
                TextInputSection(
                    inputText = inputText,
                    tab = tab,
                    hasResult = readOutput(outputText).isNotEmpty(),
                    context = context,
                    onShowMessage = onShowMessage,
                    outputClear = { writeOutput(outputText, "") },
                    errorClear = { writeError(errorMessage, null) },
                )
            }

            item {
                TextOptionsSection(
                    inputText = inputText,
                    outputText = outputText,
                    errorMessage = errorMessage,
                    tab = tab,
                    hasResult = hasResult,
                    dedupTrim = dedupTrim,
                    dedupRemoveEmpty = dedupRemoveEmpty,
                    dedupSort = dedupSort,
                )
            }

            // An empty output string adds no item at all, so clearing the output removes the whole
            // output section from the list.
            if (readOutput(outputText).isNotEmpty()) {
                item {
                    TextOutputSection(
                        outputText = outputText,
                        context = context,
                        onShowMessage = onShowMessage,
                        inputText = inputText,
                    )
                }
            }

            item {
                ToolsFooter()
            }
        }
    }
}

/** Live statistics of the input text, two figures per row. */
@Composable
private fun TextStatsSection(stats: TextStats) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("实时统计", style = MaterialTheme.typography.titleSmall)
            listOf(
                listOf("总字符" to stats.totalChars, "非空白字符" to stats.nonWhitespaceChars),
                listOf("中文字符" to stats.cjkChars, "英文单词" to stats.englishWords),
                listOf("行数" to stats.lineCount, "UTF-8 字节" to stats.utf8Bytes),
                listOf("估算 Token" to stats.estimatedTokens),
            ).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { (label, value) ->
                        Row(
                            modifier = Modifier.weight(1f),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(value.toString(), style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace))
                        }
                    }
                    // A lone figure keeps the width of half a row.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * The input field with paste and clear actions. Clearing the input also drops the output and the
 * error; while there is output, the output alone can be cleared too.
 */
@Composable
private fun TextInputSection(
    inputText: MutableState<String>,
    tab: MutableState<TextToolTab>,
    hasResult: Boolean,
    context: Context,
    onShowMessage: (String) -> Unit,
    outputClear: () -> Unit,
    errorClear: () -> Unit,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            OutlinedTextField(
                value = inputText.value,
                onValueChange = {
                    inputText.value = it
                    errorClear()
                },
                modifier = Modifier.fillMaxWidth(),
                label = {
                    Text(
                        when (tab.value) {
                            TextToolTab.JSON -> "输入 JSON"
                            TextToolTab.TIMESTAMP -> "输入时间戳或日期时间（yyyy-MM-dd HH:mm:ss）"
                            else -> "输入文本"
                        },
                    )
                },
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                minLines = 4,
                maxLines = 12,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = {
                    val clip = AndroidUiHelper.readClipboardText(context)
                    if (clip.isNullOrEmpty()) {
                        onShowMessage("剪贴板为空")
                    } else {
                        inputText.value = clip
                        errorClear()
                        onShowMessage("已粘贴 ${clip.length} 个字符")
                    }
                }) { Text("粘贴") }
                OutlinedButton(onClick = {
                    inputText.value = ""
                    outputClear()
                    errorClear()
                }) { Text("清空") }
                if (hasResult) {
                    TextButton(onClick = outputClear) { Text("清除结果") }
                }
            }
        }
    }
}

/**
 * The actions of the selected tool. Each action reads the input, writes the output or the error
 * (never both), and marks hasResult on success so the summary line of that run is shown.
 */
@Composable
private fun TextOptionsSection(
    inputText: MutableState<String>,
    outputText: MutableState<String>,
    errorMessage: MutableState<String?>,
    tab: MutableState<TextToolTab>,
    hasResult: MutableState<Boolean>,
    dedupTrim: MutableState<Boolean>,
    dedupRemoveEmpty: MutableState<Boolean>,
    dedupSort: MutableState<Boolean>,
) {
    // The summary of the last successful run, shown only while hasResult is set.
    val summary = remember { mutableStateOf("") }
    val succeed = { output: String, note: String ->
        outputText.value = output
        errorMessage.value = null
        summary.value = note
        hasResult.value = true
    }
    val fail = { message: String ->
        errorMessage.value = message
        hasResult.value = false
    }
    val input = inputText.value
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(tab.value.label, style = MaterialTheme.typography.titleSmall)
            when (tab.value) {
                TextToolTab.CASE -> Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    TextCaseMode.entries.forEach { mode ->
                        FilledTonalButton(onClick = {
                            succeed(TextAndJsonTools.transformCase(input, mode), "已转换为${mode.label}")
                        }) { Text(mode.label) }
                    }
                }

                TextToolTab.DEDUP -> {
                    TextOptionSwitch("去除每行首尾空白", dedupTrim)
                    TextOptionSwitch("忽略空行", dedupRemoveEmpty)
                    TextOptionSwitch("结果按字母排序", dedupSort)
                    Button(onClick = {
                        val result = TextAndJsonTools.deduplicateLines(input, dedupTrim.value, dedupRemoveEmpty.value)
                        val output = if (dedupSort.value) {
                            result.output.lines().sorted().joinToString("\n")
                        } else {
                            result.output
                        }
                        succeed(output, "共 ${result.inputLines} 行，保留 ${result.outputLines} 行，移除 ${result.removedLines} 行")
                    }, modifier = Modifier.fillMaxWidth()) { Text("去重") }
                }

                TextToolTab.JSON -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(true to "格式化", false to "压缩").forEach { (pretty, label) ->
                        FilledTonalButton(onClick = {
                            when (val result = TextAndJsonTools.formatJson(input, pretty)) {
                                is JsonFormatResult.Valid -> succeed(
                                    result.formatted,
                                    "校验通过：${result.rootType} · ${result.itemCount} 项 · 约 ${result.estimatedTokens} Token",
                                )
                                is JsonFormatResult.Invalid -> fail(result.errorMessage)
                            }
                        }) { Text(label) }
                    }
                }

                TextToolTab.BASE64 -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilledTonalButton(onClick = {
                        succeed(TextAndJsonTools.base64Encode(input), "Base64 编码完成")
                    }) { Text("编码") }
                    FilledTonalButton(onClick = {
                        TextAndJsonTools.base64Decode(input)
                            .onSuccess { succeed(it, "Base64 解码完成") }
                            .onFailure { fail("Base64 解码失败：${it.message ?: "输入不是有效的 Base64"}") }
                    }) { Text("解码") }
                    FilledTonalButton(onClick = {
                        succeed(TextAndJsonTools.base64Encode(input, urlSafe = true), "URL 安全 Base64 编码完成")
                    }) { Text("URL 安全编码") }
                }

                TextToolTab.URL -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilledTonalButton(onClick = {
                        succeed(TextAndJsonTools.urlEncode(input), "URL 编码完成")
                    }) { Text("编码") }
                    FilledTonalButton(onClick = {
                        TextAndJsonTools.urlDecode(input)
                            .onSuccess { succeed(it, "URL 解码完成") }
                            .onFailure { fail("URL 解码失败：${it.message ?: "存在非法的 % 转义"}") }
                    }) { Text("解码") }
                }

                TextToolTab.TIMESTAMP -> {
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        FilledTonalButton(onClick = {
                            TextAndJsonTools.timestampToReadable(input)
                                .onSuccess { (local, utc) -> succeed("本地时间：$local\nUTC：$utc", "时间戳已转换为日期") }
                                .onFailure { fail(it.message ?: "时间戳无效") }
                        }) { Text("时间戳 → 日期") }
                        FilledTonalButton(onClick = {
                            TextAndJsonTools.readableToTimestamp(input)
                                .onSuccess { (seconds, millis) -> succeed("秒：$seconds\n毫秒：$millis", "日期已转换为时间戳") }
                                .onFailure { fail(it.message ?: "日期格式无效") }
                        }) { Text("日期 → 时间戳") }
                        OutlinedButton(onClick = {
                            inputText.value = System.currentTimeMillis().toString()
                            errorMessage.value = null
                        }) { Text("当前时间戳") }
                    }
                }
            }
            errorMessage.value?.let { message ->
                Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            if (hasResult.value && summary.value.isNotEmpty()) {
                Text(summary.value, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** One labelled switch bound to a dedup option. */
@Composable
private fun TextOptionSwitch(label: String, state: MutableState<Boolean>) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Switch(checked = state.value, onCheckedChange = { state.value = it })
    }
}

/** The result, selectable, with copy, share and reuse-as-input actions. */
@Composable
private fun TextOutputSection(
    outputText: MutableState<String>,
    context: Context,
    onShowMessage: (String) -> Unit,
    inputText: MutableState<String>,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("处理结果", style = MaterialTheme.typography.titleSmall)
            SelectionContainer {
                Text(
                    outputText.value,
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = {
                    AndroidUiHelper.copyToClipboard(context, "文本处理结果", outputText.value)
                    onShowMessage("已复制结果")
                }) { Text("复制") }
                OutlinedButton(onClick = {
                    if (!AndroidUiHelper.sharePlainText(context, "文本处理结果", outputText.value)) {
                        onShowMessage("无法打开分享面板")
                    }
                }) { Text("分享") }
                // Moves the result into the input so another tool can be applied to it.
                OutlinedButton(onClick = {
                    inputText.value = outputText.value
                    outputText.value = ""
                    onShowMessage("已将结果作为新的输入")
                }) { Text("作为输入") }
            }
        }
    }
}

/** Closing note of the list, with space below it. */
@Composable
private fun ToolsFooter() {
    Text(
        "全部处理均在本机离线完成，不会上传任何文本。",
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp, bottom = 24.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Reading .value during composition subscribes the caller to the state, so each write made through
 * these helpers triggers a recomposition.
 */
private fun readTab(state: MutableState<TextToolTab>): TextToolTab = state.value
private fun writeTab(state: MutableState<TextToolTab>, value: TextToolTab) {
    state.value = value
}

private fun readInput(state: MutableState<String>): String = state.value

private fun readOutput(state: MutableState<String>): String = state.value
private fun writeOutput(state: MutableState<String>, value: String) {
    state.value = value
}

private fun writeError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun writeHasResult(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
