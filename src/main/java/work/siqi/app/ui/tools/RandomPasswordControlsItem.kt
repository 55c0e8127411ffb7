/*
 * Renders the password options as one lazy list item: a length slider, five toggles and a batch
 * button. Each slider or toggle change first writes its own state holder and then calls
 * regeneratePassword with the full set of holders, so that call always sees the latest choice. The
 * batch button instead builds a PasswordConfig from the current values, calls the generator five
 * times, and publishes either the successful results to batchPasswords or an error message to
 * passwordError. The holders come from the caller; this item only reads and writes them.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import work.siqi.app.core.tools.GeneratedPassword
import work.siqi.app.core.tools.PasswordAndRandomGenerator
import work.siqi.app.core.tools.PasswordConfig
import work.siqi.app.ui.theme.SiqiPanel

/**
 * Takes holders rather than plain values because every callback writes back into them.
 * batchPasswords is written only by the batch button.
 */
@Suppress("FunctionName")
@Composable
internal fun LazyItemScope.RandomPasswordControlsItem(
    length: MutableIntState,
    includeUpper: MutableState<Boolean>,
    includeLower: MutableState<Boolean>,
    includeDigits: MutableState<Boolean>,
    includeSymbols: MutableState<Boolean>,
    excludeAmbiguous: MutableState<Boolean>,
    generatedPassword: MutableState<GeneratedPassword?>,
    passwordError: MutableState<String?>,
    batchPasswords: MutableState<List<String>?>,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Reading intValue here makes the label recompose as the slider moves, so it shows the
            // length the next generation will use.
            Text("密码长度：${length.intValue} 位", style = MaterialTheme.typography.titleSmall)

            // With no steps set, the slider reports continuous floats in 4..64, and roundToInt
            // snaps them: 12.6 becomes 13 and 12.4 stays 12. The length is stored before
            // regeneratePassword runs so that the call sees the new value. onValueChange fires
            // repeatedly during a drag, so regeneration is requested at every step.
            Slider(
                value = length.intValue.toFloat(),
                onValueChange = {
                    length.intValue = it.roundToInt()
                    regeneratePassword(
                        length = length,
                        includeUpper = includeUpper,
                        includeLower = includeLower,
                        includeDigits = includeDigits,
                        includeSymbols = includeSymbols,
                        excludeAmbiguous = excludeAmbiguous,
                        generatedPassword = generatedPassword,
                        passwordError = passwordError,
                    )
                },
                valueRange = 4f..64f,
            )

            // Each toggle follows the same order: store the new flag, then regenerate with all
            // holders, so the call reads the updated flag instead of the previous one. Nothing
            // here stops every charset from being turned off.
            CharsetCheckbox("大写字母（A-Z）", includeUpper.value) {
                includeUpper.value = it
                regeneratePassword(
                    length = length,
                    includeUpper = includeUpper,
                    includeLower = includeLower,
                    includeDigits = includeDigits,
                    includeSymbols = includeSymbols,
                    excludeAmbiguous = excludeAmbiguous,
                    generatedPassword = generatedPassword,
                    passwordError = passwordError,
                )
            }
            // Same store-then-regenerate order as the uppercase toggle.
            CharsetCheckbox("小写字母（a-z）", includeLower.value) {
                includeLower.value = it
                regeneratePassword(
                    length = length,
                    includeUpper = includeUpper,
                    includeLower = includeLower,
                    includeDigits = includeDigits,
                    includeSymbols = includeSymbols,
                    excludeAmbiguous = excludeAmbiguous,
                    generatedPassword = generatedPassword,
                    passwordError = passwordError,
                )
            }
            // Same pattern, for digits.
            CharsetCheckbox("数字（0-9）", includeDigits.value) {
                includeDigits.value = it
                regeneratePassword(
                    length = length,
                    includeUpper = includeUpper,
                    includeLower = includeLower,
                    includeDigits = includeDigits,
                    includeSymbols = includeSymbols,
                    excludeAmbiguous = excludeAmbiguous,
                    generatedPassword = generatedPassword,
                    passwordError = passwordError,
                )
            }
            // The dollar sign is escaped so the label shows it literally instead of starting a
            // string template.
            CharsetCheckbox("特殊符号（!@#\$%^&*...）", includeSymbols.value) {
                includeSymbols.value = it
                regeneratePassword(
                    length = length,
                    includeUpper = includeUpper,
                    includeLower = includeLower,
                    includeDigits = includeDigits,
                    includeSymbols = includeSymbols,
                    excludeAmbiguous = excludeAmbiguous,
                    generatedPassword = generatedPassword,
                    passwordError = passwordError,
                )
            }
            // This toggle is not a charset itself, yet it stores its flag and requests
            // regeneration exactly like the others.
            CharsetCheckbox("排除易混淆字符（0, O, 1, l, I）", excludeAmbiguous.value) {
                excludeAmbiguous.value = it
                regeneratePassword(
                    length = length,
                    includeUpper = includeUpper,
                    includeLower = includeLower,
                    includeDigits = includeDigits,
                    includeSymbols = includeSymbols,
                    excludeAmbiguous = excludeAmbiguous,
                    generatedPassword = generatedPassword,
                    passwordError = passwordError,
                )
            }

            // The config is built inside onClick from the current values, so a batch reflects the
            // settings at the moment of the click, not at composition.
            FilledTonalButton(
                onClick = {
                    val config = PasswordConfig(
                        length = length.intValue,
                        includeUpper = includeUpper.value,
                        includeLower = includeLower.value,
                        includeDigits = includeDigits.value,
                        includeSymbols = includeSymbols.value,
                        excludeAmbiguous = excludeAmbiguous.value,
                    )
                    // Failed generations are skipped; an empty batch means no charset was selected.
                    val result = (1..5).mapNotNull {
                        // getOrNull turns a failed generation into null, which mapNotNull drops,
                        // so the list holds zero to five passwords. The five calls are
                        // independent, and duplicates are not removed.
                        PasswordAndRandomGenerator.generatePassword(config).getOrNull()?.value
                    }
                    if (result.isEmpty()) {
                        // Only the error is set here; batchPasswords keeps whatever batch it held
                        // before.
                        passwordError.value = "请至少勾选一种字符集"
                    } else {
                        // Clearing the error first means a success after a failed attempt no
                        // longer shows the old message.
                        passwordError.value = null
                        // The whole list replaces the previous one in a single write, so observers
                        // receive the new batch of up to five at once.
                        batchPasswords.value = result
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("⚡ 批量生成 5 个密码") }
        }
    }
}
