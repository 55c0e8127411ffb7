/*
 * Builds a Compose form for drawing random integers: two range fields, a count field, a duplicates
 * switch, an error line and a generate button. All of its state lives in MutableState objects
 * passed in by the caller, so values survive as long as the caller keeps them, and the same values
 * are read when the caller shows results. The fields write raw text into that state. Pressing the
 * button parses the text and calls PasswordAndRandomGenerator. The outcome goes back into the
 * shared state, either as the number list or as the error message.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import work.siqi.app.core.tools.PasswordAndRandomGenerator

/**
 * Reading each state's value inside Content makes this composable recompose whenever the caller or
 * a field changes that state.
 */
internal class RandomPasswordInputs(
    private val minText: MutableState<String>,
    private val maxText: MutableState<String>,
    private val countText: MutableState<String>,
    private val allowDuplicates: MutableState<Boolean>,
    private val randomError: MutableState<String?>,
    private val randomNumbers: MutableState<List<Long>>,
) {

    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The min and max fields accept any text, including a minus sign or letters, because
            // they are only checked when the button is pressed.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedTextField(
                    value = minText.value,
                    onValueChange = { minText.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("最小值") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                OutlinedTextField(
                    value = maxText.value,
                    onValueChange = { maxText.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("最大值") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
            }

            // For example, pasting "12a345" keeps the digits "12345" and then cuts them to "123",
            // so count can never be negative or above 999.
            OutlinedTextField(
                value = countText.value,
                // Digits only, at most three of them.
                onValueChange = { countText.value = it.filter { c -> c.isDigit() }.take(3) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("个数") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("允许重复数字", style = MaterialTheme.typography.bodyMedium)
                Switch(
                    checked = allowDuplicates.value,
                    onCheckedChange = { allowDuplicates.value = it },
                )
            }

            // The error line is shown only while the message is non-null, and a successful
            // generation sets it back to null.
            randomError.value?.let { message ->
                Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }

            Button(onClick = { generateNumbers() }, modifier = Modifier.fillMaxWidth()) {
                Text("生成")
            }
        }
    }

    private fun generateNumbers() {
        // Trimming first lets " 5 " parse as 5, while "", "-" or "5.0" become null.
        val min = minText.value.trim().toLongOrNull()
        val max = maxText.value.trim().toLongOrNull()
        val count = countText.value.trim().toIntOrNull()

        // If any of the three values fails to parse, the method stops here, so the generator is
        // never called and the previously shown numbers stay unchanged.
        if (min == null || max == null || count == null) {
            randomError.value = "请输入有效的整数范围和个数"
            return
        }

        // Any further check on the range, the count or the duplicates rule is left to the
        // generator, which returns a Result holding either the list or an exception.
        val result = PasswordAndRandomGenerator.generateRandomNumbers(
            min,
            max,
            count,
            allowDuplicates.value,
        )

        result.onSuccess {
            randomNumbers.value = it
            randomError.value = null
        }
        // A failure keeps the old numbers on screen. If the exception has a null message, the
        // error line is cleared.
        result.onFailure { randomError.value = it.message }
    }
}
