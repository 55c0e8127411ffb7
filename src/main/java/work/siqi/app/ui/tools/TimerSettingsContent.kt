/*
 * Renders the countdown settings panel, with preset chips and three digit fields for hours,
 * minutes and seconds that turn a duration into milliseconds for
 * TimerServiceBus.configureCountdown. The caller owns the three input states, so the chips, the
 * text fields and the apply button all read and write the same values. timerState is only read, to
 * highlight the chip whose minutes match the configured total. Applying a custom duration stops
 * the foreground service first, and only when this mode is active.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerForegroundService
import work.siqi.app.service.TimerServiceBus
import work.siqi.app.service.TimerServiceState

// Labels of the three duration fields and the apply button.
private val hoursLabel: @Composable () -> Unit = { Text("时") }
private val minutesLabel: @Composable () -> Unit = { Text("分") }
private val secondsLabel: @Composable () -> Unit = { Text("秒") }
private val buttonLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Outlined.Check, contentDescription = null)
    Text(" 应用自定义时长")
}

internal class TimerSettingsContent(
    private val onShowMessage: (String) -> Unit,
    private val isThisModeActive: Boolean,
    private val context: Context,
    private val timerState: State<TimerServiceState>,
    private val inputHours: MutableState<String>,
    private val inputMinutes: MutableState<String>,
    private val inputSeconds: MutableState<String>,
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text("快捷预设", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each pair is a minute count and its chip label. Tapping a chip writes the fields
                // as "0", min and "0", so they mirror the preset. For example, 5 sets "0", "5",
                // "0" and configures 300000 ms.
                listOf(1 to "1分", 5 to "5分", 10 to "10分", 15 to "15分", 30 to "30分").forEach { (min, label) ->
                    val preset = remember(min) { {
                        inputHours.value = "0"
                        inputMinutes.value = min.toString()
                        inputSeconds.value = "0"
                        TimerServiceBus.configureCountdown(min * 60_000L)
                    } }
                    // The selection compares exact milliseconds, so any entry that reaches the
                    // same total also highlights the chip once the state reports it. Both 0h 5m 0s
                    // and 0h 4m 60s come to 300000 ms and light the 5-minute chip.
                    FilterChip(
                        selected = timerState.value.countdownTotalMs == min * 60_000L,
                        onClick = preset,
                        label = { Text(label) }
                    )
                }
            }

            Text("自定义时长", style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = inputHours.value,
                    onValueChange = { v -> inputHours.value = v.filter(Char::isDigit).take(2) },
                    modifier = Modifier.weight(1f),
                    label = hoursLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedTextField(
                    value = inputMinutes.value,
                    onValueChange = { v -> inputMinutes.value = v.filter(Char::isDigit).take(2) },
                    modifier = Modifier.weight(1f),
                    label = minutesLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
                OutlinedTextField(
                    value = inputSeconds.value,
                    onValueChange = { v -> inputSeconds.value = v.filter(Char::isDigit).take(2) },
                    modifier = Modifier.weight(1f),
                    label = secondsLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            // The fields are parsed when the button is clicked, not when they are typed in, so the
            // lambda always uses their latest text.
            val applyCountdown = remember(onShowMessage, isThisModeActive, context) { {
                val h = inputHours.value.toLongOrNull() ?: 0
                val m = inputMinutes.value.toLongOrNull() ?: 0
                val s = inputSeconds.value.toLongOrNull() ?: 0
                // For example, 1h 30m 5s gives (3600 + 1800 + 5) * 1000 = 5405000 ms. The largest
                // possible input, 99 in every field, gives 362439000 ms, which is well within
                // Long.
                val totalMs = (h * 3600 + m * 60 + s) * 1000
                // All-empty or all-zero fields give 0. That total is rejected with a message, and
                // no service or bus call is made.
                if (totalMs < 1000) {
                    onShowMessage("请设置至少 1 秒的倒计时时长")
                } else {
                    // A custom duration stops a running service in this mode before configuring
                    // the new total. The preset chips skip this step and only configure.
                    if (isThisModeActive) {
                        TimerForegroundService.stop(context)
                    }
                    TimerServiceBus.configureCountdown(totalMs)
                    onShowMessage("已设定倒计时：${AndroidUiHelper.formatDurationMillis(totalMs)}")
                }
            } }
            FilledTonalButton(
                onClick = applyCountdown,
                modifier = Modifier.fillMaxWidth(),
                content = buttonLabel
            )
        }
    }
}
