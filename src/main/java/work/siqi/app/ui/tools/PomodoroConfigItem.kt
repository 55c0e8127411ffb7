/*
 * Shows a panel where the user edits the focus and break lengths as text, then either saves them
 * or restores the 25/5 defaults. The caller holds both text states, so the fields and whatever
 * else reads those states stay in sync. Each keystroke is filtered to digits only. Range checks
 * happen only when the user saves. Both buttons write the final numbers back into the fields, then
 * pass them to TimerServiceBus.configurePomodoro, then report the result through onShowMessage.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.ui.theme.SiqiPanel

/**
 * Holds no state of its own. The caller supplies both text states and the message callback, so the
 * typed values survive recomposition of this item.
 */
internal class PomodoroConfigItem(
    private val focusMinutesText: MutableState<String>,
    private val breakMinutesText: MutableState<String>,
    private val onShowMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: LazyItemScope) {
                    SiqiPanel {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(14.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text("番茄钟周期配置（默认 25 / 5 分钟）", style = MaterialTheme.typography.titleSmall)

                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Every edit keeps only digit characters and at most three of
                                // them, so pasting "1a2b" yields "12". The field can never hold a
                                // sign or a decimal point, and values above 120 are clamped later
                                // by save.
                                OutlinedTextField(
                                    value = focusMinutesText.value,
                                    onValueChange = { focusMinutesText.value = it.filter(Char::isDigit).take(3) },
                                    modifier = Modifier.weight(1f),
                                    label = { Text("专注时长（分钟）") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                )
                                // The break field keeps at most two digits, so 99 is the largest
                                // value that can be typed before save clamps it to 60.
                                OutlinedTextField(
                                    value = breakMinutesText.value,
                                    onValueChange = { breakMinutesText.value = it.filter(Char::isDigit).take(2) },
                                    modifier = Modifier.weight(1f),
                                    label = { Text("休息时长（分钟）") },
                                    singleLine = true,
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                )
                            }

                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Save parses each field, clamps focus to 1..120 and rest to
                                // 1..60, and falls back to 25 or 5 when the text is empty. For
                                // example, focus "0" becomes 1, "150" becomes 120 and "" becomes
                                // 25. The clamped numbers are written back so the fields show
                                // exactly what the timer receives.
                                FilledTonalButton(
                                    modifier = Modifier.weight(1f),
                                    onClick = {
                                        val focus = focusMinutesText.value.toIntOrNull()?.coerceIn(1, 120) ?: 25
                                        val rest = breakMinutesText.value.toIntOrNull()?.coerceIn(1, 60) ?: 5
                                        focusMinutesText.value = focus.toString()
                                        breakMinutesText.value = rest.toString()
                                        TimerServiceBus.configurePomodoro(focus, rest)
                                        onShowMessage("已更新番茄钟配置：${focus} 分钟专注 / ${rest} 分钟休息")
                                    },
                                ) {
                                    Text("保存并重置番茄钟")
                                }
                                // Ignores whatever is typed and sets both the fields and the timer
                                // to 25 and 5.
                                OutlinedButton(
                                    onClick = {
                                        focusMinutesText.value = "25"
                                        breakMinutesText.value = "5"
                                        TimerServiceBus.configurePomodoro(25, 5)
                                        onShowMessage("已恢复标准 25/5 番茄钟")
                                    },
                                ) {
                                    Text("恢复 25/5")
                                }
                            }
                        }
                    }
    }
}
