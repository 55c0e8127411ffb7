/*
 * Builds a JSON tool panel in Jetpack Compose: an input field, paste, sample and clear buttons,
 * two actions that run the input through TextAndJsonTools.formatJson, and a status line. All state
 * lives in MutableState holders owned by the caller, so this function only reads and writes them,
 * and Compose redraws when they change. Each action writes the output, the status text and the
 * error flag together, and the status line reads both of the last two.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.JsonFormatResult
import work.siqi.app.core.tools.TextAndJsonTools

/**
 * context is used only to read the clipboard. onShowMessage is called only when the clipboard is
 * empty. Output is never written here; the caller owns outputJson and decides how to show it.
 */
@Composable
internal fun JsonFormatterContent(
    rawJson: MutableState<String>,
    outputJson: MutableState<String>,
    statusMessage: MutableState<String?>,
    isError: MutableState<Boolean>,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        OutlinedTextField(
            value = rawJson.value,
            onValueChange = { rawJson.value = it },
            label = { Text("原始 JSON 输入") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 5,
            maxLines = 12,
            textStyle = MaterialTheme.typography.bodySmall.copy(
                fontFamily = FontFamily.Monospace,
            ),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedButton(
                onClick = {
                    val clip = AndroidUiHelper.readClipboardText(context)
                    if (!clip.isNullOrEmpty()) {
                        rawJson.value = clip
                    } else {
                        onShowMessage("剪贴板为空")
                    }
                },
            ) { Text("粘贴") }
            OutlinedButton(
                onClick = {
                    rawJson.value =
                        """{"app":"演示应用","phase":"P3+P4","offline":true,"modules":["tools","files","system","dev"]}"""
                },
            ) { Text("填充示例") }
            OutlinedButton(
                onClick = {
                    rawJson.value = ""
                    outputJson.value = ""
                    statusMessage.value = null
                },
            ) { Text("清空") }
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Button(
                onClick = {
                    val result = TextAndJsonTools.formatJson(rawJson.value, true)
                    when (result) {
                        is JsonFormatResult.Valid -> {
                            outputJson.value = result.formatted
                            // Built from the Valid result's rootType, itemCount and
                            // estimatedTokens, for example root type, item count and approximate
                            // token count in one line.
                            statusMessage.value =
                                "校验通过 · 根节点 ${result.rootType}（${result.itemCount} 项）· 约 ${result.estimatedTokens} Tokens"
                            isError.value = false
                        }
                        is JsonFormatResult.Invalid -> {
                            // On Invalid the output is not changed, so the previous successful
                            // result stays next to the new error message.
                            statusMessage.value = result.errorMessage
                            isError.value = true
                        }
                    }
                },
                modifier = Modifier.weight(1f),
            ) { Text("校验 & 格式化") }
            FilledTonalButton(
                onClick = {
                    val result = TextAndJsonTools.formatJson(rawJson.value, false)
                    when (result) {
                        is JsonFormatResult.Valid -> {
                            outputJson.value = result.formatted
                            // This counts the characters of the compressed string itself, not of
                            // the raw input.
                            statusMessage.value = "压缩完成 · ${result.formatted.length} 字符"
                            isError.value = false
                        }
                        is JsonFormatResult.Invalid -> {
                            statusMessage.value = result.errorMessage
                            isError.value = true
                        }
                    }
                },
                modifier = Modifier.weight(1f),
            ) { Text("压缩") }
        }
        // The status line appears only while statusMessage is non-null. Its colour is the error
        // colour when isError is true and the primary colour otherwise.
        statusMessage.value?.let { msg ->
            Text(
                msg,
                style = MaterialTheme.typography.bodySmall,
                color = if (isError.value) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.primary
                },
            )
        }
    }
}
