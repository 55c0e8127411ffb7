/*
 * Renders the whole calculator as a single lazy-list item: a panel driven by the shared state, a
 * keypad built from keypadRows, and a full-width evaluate button. Every key press is routed to a
 * CalculatorViewModel method, so the view model owns the expression and its history. Evaluation
 * reports back to the caller only through the onShowMessage callback.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import work.siqi.app.ui.theme.SiqiPanel

/**
 * As a LazyListScope extension it can be placed inside the caller's own lazy list next to other
 * items. Everything is emitted as one item, so the panel and keypad scroll together.
 */
internal fun LazyListScope.CalculatorScreenLazyContent(
    viewModel: CalculatorViewModel,
    state: State<CalculatorUiState>,
    keypadRows: List<List<String>>,
    onShowMessage: (String) -> Unit,
) {
    item {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            SiqiPanel {
                CalculatorPanelContent(
                    viewModel = viewModel,
                    state = state,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each inner list becomes one row, and rows may have different lengths. Every
                // button uses weight(1f), so keys split their row's width equally: a row of four
                // keys gives each key a quarter.
                keypadRows.forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        row.forEach { key ->
                            // Operator and control keys get tonal buttons, operands outlined ones
                            val isOp = key in setOf("+", "-", "*", "/", "%", "(", ")", "C", "⌫")
                            if (isOp) {
                                FilledTonalButton(
                                    onClick = {
                                        when (key) {
                                            "C" -> viewModel.clearExpression()
                                            "⌫" -> viewModel.backspace()
                                            else -> viewModel.appendToken(key)
                                        }
                                    },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp),
                                ) {
                                    OperatorLabel(text = key)
                                }
                            } else {
                                OutlinedButton(
                                    onClick = { viewModel.appendToken(key) },
                                    modifier = Modifier
                                        .weight(1f)
                                        .height(48.dp),
                                ) {
                                    OperandLabel(text = key)
                                }
                            }
                        }
                    }
                }
                // Evaluation and saving happen inside the view model. The lambda receives the
                // result, and the message shown says the result was stored in history.
                Button(
                    onClick = {
                        viewModel.evaluateAndSave { result ->
                            onShowMessage("计算完成：$result（已存入历史）")
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                ) {
                    CalculatorSubmitLabel()
                }
            }
        }
    }
}
