/*
 * Renders the tool tester's arguments editor and its reset and execute button row as a lazy-list
 * item. The composable holds no state of its own: the text comes from state.argumentsInput, and
 * every edit, reset or run goes up through the callbacks. The caller must write edits back into
 * state, or the field will not change. The selected tool only affects the execute button's label.
 */
package work.siqi.app.ui.toolcalling

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.toolcalling.ToolSpec

@Composable
internal fun LazyItemScope.ToolTesterArgsSection(
    state: ToolCallingUiState,
    onArgsChange: (String) -> Unit,
    onResetSample: () -> Unit,
    onExecute: () -> Unit,
    selected: ToolSpec,
) {
    // Arguments JSON editor, shown in a monospace font
    OutlinedTextField(
        value = state.argumentsInput,
        onValueChange = onArgsChange,
        modifier = Modifier.fillMaxWidth(),
        textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
        label = { Text("执行器分发 arguments JSON。模型工具列表不会把该字段展示给模型。") },
        maxLines = 8,
        minLines = 3,
    )

    Spacer(modifier = Modifier.height(8.dp))

    // The buttons split the width 1 : 1.4. For example, of 240dp left after the 8dp gap, reset
    // gets 100dp and execute gets 140dp.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // This button only calls onResetSample, so the caller must restore the sample text.
        OutlinedButton(
            onClick = onResetSample,
            modifier = Modifier.weight(1f),
        ) {
            Text("重置样例")
        }
        // Execution is disabled while a call is still running
        Button(
            onClick = onExecute,
            enabled = !state.isExecuting,
            modifier = Modifier.weight(1.4f),
        ) {
            ToolTesterRunButtonContent(selected = selected)
        }
    }
}
