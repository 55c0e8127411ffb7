/*
 * Renders the wireless ADB debugging screen body as two stacked panels: a status panel fed by
 * uiState, and a guide panel with setup steps, two port inputs and three copyable commands. The
 * port text lives in MutableState objects the caller owns, so edits made here flow back to the
 * caller. The command strings arrive already built and are only shown and handed to
 * CommandCopyCard. context and onShowMessage are passed unchanged to the status panel and to every
 * copy card.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiPanel

/**
 * The only state read directly here is the two port states, so edits to them recompose this
 * function, while uiState is only forwarded to AdbWifiStatusPanel.
 */
@Composable
internal fun AdbWifiCommandsItem(
    context: Context,
    onShowMessage: (String) -> Unit,
    uiState: State<AdbWifiUiState>,
    pairCmd: String,
    connectCmd: String,
    usbSwitchCmd: String,
    pairPortState: MutableState<String>,
    connectPortState: MutableState<String>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SiqiPanel {
            AdbWifiPermissionGuide(
                context = context,
                onShowMessage = onShowMessage,
                state = uiState,
            )
        }

        SiqiPanel {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The heading and four steps describe cable-free pairing on Android 11+: same
                // Wi-Fi network, enable wireless debugging, run adb pair with the pairing port and
                // 6-digit code, then adb connect with the connection port.
                Text("Android 11+ 免数据线无线调试步骤", style = MaterialTheme.typography.titleSmall)
                Text(
                    "1. 确保手机与电脑处于同一 Wi-Fi 局域网。\n" +
                            "2. 打开系统「开发者选项」→ 启用「无线调试」。\n" +
                            "3. 点击「使用配对码配对设备」，查看弹出的配对端口与 6 位配对码，在电脑执行 adb pair。\n" +
                            "4. 配对成功后返回无线调试主页查看连接端口，在电脑执行 adb connect。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Both fields take weight 1f, so they split the row width evenly.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Port fields accept digits only, at most 5 of them
                    OutlinedTextField(
                        value = pairPortState.value,
                        onValueChange = { value ->
                            pairPortState.value = value.filter { it.isDigit() }.take(5)
                        },
                        modifier = Modifier.weight(1f),
                        label = pairPortLabel,
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = connectPortState.value,
                        onValueChange = { value ->
                            connectPortState.value = value.filter { it.isDigit() }.take(5)
                        },
                        modifier = Modifier.weight(1f),
                        label = connectPortLabel,
                        singleLine = true,
                    )
                }
                // The cards follow the order of the steps above, and the third is a USB-based
                // fallback that switches adb to port 5555.
                CommandCopyCard("步骤 1：无线配对命令", pairCmd, context, onShowMessage)
                CommandCopyCard("步骤 2：无线连接命令", connectCmd, context, onShowMessage)
                CommandCopyCard("备选（先插 USB 切换 5555 端口）", usbSwitchCmd, context, onShowMessage)
            }
        }
    }
}

private val pairPortLabel: @Composable () -> Unit = { Text("配对端口") }

private val connectPortLabel: @Composable () -> Unit = { Text("连接端口") }

/** A titled card showing one shell command in monospace, with a button that copies it. */
@Composable
private fun CommandCopyCard(
    title: String,
    command: String,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.small,
        color = MaterialTheme.colorScheme.surfaceContainerHighest,
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(title, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    command,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            IconButton(
                onClick = {
                    AndroidUiHelper.copyToClipboard(context, title, command)
                    onShowMessage("已复制：$command")
                },
            ) {
                Icon(Icons.Outlined.ContentCopy, contentDescription = "复制命令")
            }
        }
    }
}
