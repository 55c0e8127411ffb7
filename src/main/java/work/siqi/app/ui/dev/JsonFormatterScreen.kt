/*
 * The JSON formatter: owns the input, output, status and error states and hands them to
 * JsonFormatterContent, which edits and validates. The formatted or compressed output is shown
 * below in a selectable monospace panel with a copy action, only once there is some.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiTopBar

/** JSON 格式化与校验页：复用 TextAndJsonTools 公共引擎。 */
@Composable
fun JsonFormatterScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    val rawJson = remember { mutableStateOf("") }
    val outputJson = remember { mutableStateOf("") }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    val isError = remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "JSON 格式化与校验",
            subtitle = "美化缩进 · 单行压缩 · 语法错误定位",
            onBack = onNavigateBack,
        )
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                SiqiPanel {
                    JsonFormatterContent(rawJson, outputJson, statusMessage, isError, context, onShowMessage)
                }
            }
            if (outputJson.value.isNotEmpty()) {
                item {
                    SiqiPanel {
                        Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("输出结果", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                                TextButton(
                                    onClick = {
                                        AndroidUiHelper.copyToClipboard(context, "JSON 输出", outputJson.value)
                                        onShowMessage("已复制输出结果")
                                    },
                                ) { Text("复制") }
                            }
                            SelectionContainer {
                                Text(
                                    text = outputJson.value,
                                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                                )
                            }
                        }
                    }
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}
