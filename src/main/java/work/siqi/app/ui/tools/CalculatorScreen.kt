/*
 * Builds the calculator screen: a top bar above one lazy list holding the expression panel with
 * its keypad, a history header and one row per stored calculation. The history comes from
 * CalculatorViewModel's state; clearing it asks for confirmation in a dialog first.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.ui.theme.SiqiEmptyState
import work.siqi.app.ui.theme.SiqiTopBar

/** Keys of the keypad, one inner list per row; "⌫" deletes one character and "C" clears. */
private val calculatorKeypadRows = listOf(
    listOf("C", "(", ")", "⌫"),
    listOf("7", "8", "9", "/"),
    listOf("4", "5", "6", "*"),
    listOf("1", "2", "3", "-"),
    listOf("0", ".", "%", "+"),
)

/**
 * 表达式计算器。
 */
@Composable
fun CalculatorScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    model: CalculatorViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val state = model.uiState.collectAsStateWithLifecycle()
    val showClearDialog = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "表达式计算器",
            subtitle = "本地解析 · 高精度小数 · 历史持久化",
            onNavigateBack = onNavigateBack,
        )
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            CalculatorScreenLazyContent(
                viewModel = model,
                state = state,
                keypadRows = calculatorKeypadRows,
                onShowMessage = onShowMessage,
            )
            calculatorHistoryHeader(state, showClearDialog)
            val history = state.value.history
            if (history.isEmpty()) {
                item {
                    SiqiEmptyState(
                        title = "暂无计算历史",
                        message = "点击「计算并保存」后，表达式与结果会记录在这里。",
                    )
                }
            } else {
                val rowContent = CalculatorHistoryItemContent(history, model, onShowMessage, context)
                items(count = history.size, key = { index -> history[index].id }) { index ->
                    rowContent(this, index)
                }
            }
        }
    }

    if (showClearDialog.value) {
        AlertDialog(
            onDismissRequest = { showClearDialog.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showClearDialog.value = false
                    model.clearHistory()
                    onShowMessage("已清空计算历史")
                }) { Text("清空", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { showClearDialog.value = false }) { Text("取消") } },
            title = { Text("清空计算历史？") },
            text = { Text("将删除全部 ${state.value.history.size} 条计算记录，此操作不可撤销。") },
        )
    }
}

/**
 * The panel above the keypad: the expression as typed, the live preview of its result, and the
 * error of the last evaluation when there is one.
 */
@Composable
internal fun CalculatorPanelContent(
    viewModel: CalculatorViewModel,
    state: State<CalculatorUiState>,
) {
    val current = state.value
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = current.expression.ifEmpty { "0" },
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.headlineSmall.copy(fontFamily = FontFamily.Monospace),
            color = if (current.expression.isEmpty()) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
        if (current.previewResult.isNotEmpty()) {
            Text(
                text = "= ${current.previewResult}",
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                color = MaterialTheme.colorScheme.primary,
            )
        }
        current.errorMessage?.let { message ->
            Text(
                text = message,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/** Label of an operator or control key; bold so it stands apart from the operands. */
@Composable
internal fun OperatorLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
        fontWeight = FontWeight.Bold,
    )
}

/** Label of a digit or decimal-point key. */
@Composable
internal fun OperandLabel(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
    )
}

/** Content of the full-width evaluate button. */
@Composable
internal fun CalculatorSubmitLabel() {
    Icon(Icons.Outlined.Calculate, contentDescription = null)
    Text(" 计算并保存")
}
