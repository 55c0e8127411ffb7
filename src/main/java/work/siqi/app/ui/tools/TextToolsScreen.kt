/*
 * Runs a text tool screen whose state all lives in remembered MutableState holders created here.
 * The same holders are handed to the section composables, so a write in one section recomposes the
 * others. The chip row picks the active tool. Statistics are recomputed from the input text. The
 * output section exists only while there is output text. The small private read and write helpers
 * at the end wrap every .value access.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.TextAndJsonTools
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
