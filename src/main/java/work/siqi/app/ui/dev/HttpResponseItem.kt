/*
 * Places the response view inside the themed panel as a lazy list item and passes every argument
 * through unchanged to HttpResponseContent, which draws it.
 */
package work.siqi.app.ui.dev

import android.content.Context

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag

@Composable
fun LazyItemScope.HttpResponseItem(
    resp: HttpResponseDisplay,
    viewModel: HttpTesterViewModel,
    onShowMessage: (String) -> Unit,
    context: Context,
) {
    SiqiPanel {
        HttpResponseContent(resp, viewModel, onShowMessage, context)
    }
}

/**
 * The response view: status tag with code and message, duration and size, the error text when
 * the request failed, copy / format-JSON / share actions, then the headers and the body in
 * selectable monospace text.
 */
@Composable
private fun HttpResponseContent(
    resp: HttpResponseDisplay,
    viewModel: HttpTesterViewModel,
    onShowMessage: (String) -> Unit,
    context: Context,
) {
    val success = resp.errorMessage == null && resp.statusCode in 200..399
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SiqiStatusTag(
                text = if (resp.statusCode > 0) "HTTP ${resp.statusCode}" else "ERR",
                containerColor = if (success) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer,
            )
            Text(
                "${resp.statusMessage} · ${resp.durationMs} ms · ${AndroidUiHelper.formatByteSize(resp.responseSizeBytes.toLong())}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        resp.errorMessage?.let { error ->
            Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
        }
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedButton(
                onClick = {
                    AndroidUiHelper.copyToClipboard(context, "HTTP 响应 Body", resp.bodyText)
                    onShowMessage("已复制响应 Body")
                },
                enabled = resp.bodyText.isNotEmpty(),
            ) { Text("复制 Body") }
            OutlinedButton(
                onClick = { viewModel.formatResponseBodyAsJson(onShowMessage) },
                enabled = resp.bodyText.isNotEmpty(),
            ) { Text("格式化 JSON") }
            OutlinedButton(
                onClick = {
                    AndroidUiHelper.sharePlainText(
                        context,
                        "HTTP 响应",
                        "HTTP ${resp.statusCode} ${resp.statusMessage}\n${resp.headersText}\n\n${resp.bodyText}",
                    )
                },
            ) { Text("分享") }
        }
        if (resp.headersText.isNotEmpty()) {
            Text("响应头", style = MaterialTheme.typography.titleSmall)
            SelectionContainer {
                Text(
                    resp.headersText,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        Text("响应 Body", style = MaterialTheme.typography.titleSmall)
        SelectionContainer {
            Text(
                resp.bodyText.ifEmpty { "（空）" },
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
        }
    }
}
