/*
 * Renders the editable request half of the HTTP tester as one lazy list item: method chips, URL,
 * headers, an optional body and a send button. Every field reads from the passed State snapshot
 * and writes back only through the view model's setters, so the item keeps no text state of its
 * own. An edit goes to the view model, the new state comes back, and the item recomposes. Sending
 * passes onShowMessage on to the view model to report results.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import work.siqi.app.ui.theme.SiqiPanel

@Composable
fun LazyItemScope.HttpRequestItem(
    viewModel: HttpTesterViewModel,
    onShowMessage: (String) -> Unit,
    state: State<HttpTesterUiState>,
) {
    // Delegating with by makes each read of uiState read state.value during composition, so
    // changes to the state recompose this item.
    val uiState by state
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The chip row scrolls sideways instead of wrapping when METHODS is wider than the
            // screen. rememberScrollState keeps the offset across recompositions.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A chip shows as selected only when uiState.method equals that entry exactly. A
                // method value missing from METHODS leaves every chip unselected.
                HttpTesterViewModel.METHODS.forEach { method ->
                    FilterChip(
                        selected = uiState.method == method,
                        onClick = { viewModel.setMethod(method) },
                        label = { HttpMethodChipLabel(method) },
                    )
                }
            }
            OutlinedTextField(
                value = uiState.url,
                onValueChange = viewModel::setUrl,
                modifier = Modifier.fillMaxWidth(),
                label = { UrlFieldLabel() },
                singleLine = true,
                textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace),
            )
            // The headers field grows from 2 to 5 lines, then scrolls inside itself.
            OutlinedTextField(
                value = uiState.headersText,
                onValueChange = viewModel::setHeaders,
                modifier = Modifier.fillMaxWidth(),
                label = { HeadersFieldLabel() },
                minLines = 2,
                maxLines = 5,
                textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
            )
            // The match is case-sensitive, so only "GET" and "HEAD" hide the body field. Hiding it
            // here only drops it from the layout and does not clear bodyText.
            if (uiState.method !in listOf("GET", "HEAD")) {
                OutlinedTextField(
                    value = uiState.bodyText,
                    onValueChange = viewModel::setBody,
                    modifier = Modifier.fillMaxWidth(),
                    label = { BodyFieldLabel() },
                    minLines = 3,
                    maxLines = 8,
                    textStyle = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                )
            }
            // The button is disabled while isSending is true, so taps during a send do nothing.
            Button(
                onClick = { viewModel.sendRequest(onShowMessage) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !uiState.isSending,
            ) {
                // The label gets the State object rather than the snapshot, so it reads the state
                // where it is drawn.
                SendButtonLabel(state)
            }
        }
    }
}

@Composable
private fun HttpMethodChipLabel(method: String) {
    Text(method, fontFamily = FontFamily.Monospace)
}

@Composable
private fun UrlFieldLabel() {
    Text("请求 URL（http:// 或 https://）")
}

@Composable
private fun HeadersFieldLabel() {
    Text("请求头（每行一个 Name: Value）")
}

@Composable
private fun BodyFieldLabel() {
    Text("请求 Body（未设 Content-Type 时按 JSON 发送）")
}

/** Shows a small spinner with "发送中…" while a request is in flight, otherwise the send label. */
@Composable
private fun SendButtonLabel(state: State<HttpTesterUiState>) {
    if (state.value.isSending) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = LocalContentColor.current,
        )
        Spacer(Modifier.width(8.dp))
        Text("发送中…")
    } else {
        Text("发送请求")
    }
}
