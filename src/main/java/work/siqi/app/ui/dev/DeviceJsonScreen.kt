/*
 * Shows the device snapshot as pretty-printed JSON from DeviceJsonViewModel, with top bar actions
 * to collect again, copy, share and save the JSON into the file workspace. The text is selectable
 * and scrolls both ways, so long lines keep their indentation.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Save
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiLoadingState
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiTopBar

/** 设备信息 JSON 导出页：采集完成的快照以 JSON 展示，支持复制、分享与保存到文件工作区。 */
@Composable
fun DeviceJsonScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: DeviceJsonViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val json = uiState.jsonContent

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "设备信息 JSON 导出",
            subtitle = if (uiState.isLoading) "正在采集…" else "共 ${json.length} 字符",
            onBack = onNavigateBack,
            actions = {
                IconButton(onClick = viewModel::refresh, enabled = !uiState.isLoading) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "重新采集")
                }
                IconButton(
                    onClick = {
                        if (json.isBlank()) {
                            onShowMessage("尚无 JSON 内容可复制")
                        } else {
                            AndroidUiHelper.copyToClipboard(context, "设备信息 JSON", json)
                            onShowMessage("已复制设备信息 JSON")
                        }
                    },
                ) {
                    Icon(Icons.Outlined.ContentCopy, contentDescription = "复制")
                }
                IconButton(
                    onClick = {
                        if (json.isBlank()) {
                            onShowMessage("尚无 JSON 内容可分享")
                        } else {
                            AndroidUiHelper.sharePlainText(context, "设备信息 JSON", json)
                        }
                    },
                ) {
                    Icon(Icons.Outlined.Share, contentDescription = "分享")
                }
                IconButton(onClick = { viewModel.saveToWorkspace(onShowMessage) }) {
                    Icon(Icons.Outlined.Save, contentDescription = "保存到文件工作区")
                }
            },
        )

        if (uiState.isLoading) {
            SiqiLoadingState(message = "正在采集硬件、系统、存储、电池、屏幕、网络与传感器信息…")
        } else {
            SiqiPanel(modifier = Modifier.padding(16.dp).fillMaxSize()) {
                SelectionContainer {
                    Text(
                        text = json,
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .horizontalScroll(rememberScrollState())
                            .padding(12.dp),
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    )
                }
            }
        }
    }
}
