/*
 * Builds the tools hub screen. It collects ToolsViewModel's UI state with lifecycle awareness,
 * then lays out a fixed top bar above a scrolling list of four titled sections of tappable rows.
 * Every row hands a route string to the caller's onOpenRoute callback, so navigation happens
 * outside this composable. Only a few rows read state: the calculator and clipboard summaries show
 * record counts, and the clipboard and timer badges follow monitoring status and timer mode. All
 * other text is constant.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.Password
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Straighten
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * The model comes from hiltViewModel() unless the caller passes one, which lets a preview or test
 * supply its own instance.
 */
@Composable
fun ToolsScreen(
    onOpenRoute: (String) -> Unit,
    model: ToolsViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED. Reading
    // through the delegate makes the rows that use a state field recompose when that field
    // changes.
    val state by model.uiState.collectAsStateWithLifecycle()
    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "日常工具箱",
            subtitle = "7 项纯本地效率工具 · 离线即用",
        )

        // Each item block holds a whole section, header plus rows, as one lazy item. A section is
        // therefore composed and scrolled as a single unit, not row by row.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                SiqiSectionHeader("计算与换算")
                // The summary interpolates calculatorHistoryCount, so a count of 12 renders as
                // "（已存 12 条）" and the text updates with every new state.
                SiqiListRow(
                    title = "表达式计算器",
                    summary = "支持 + - × ÷ %、括号与高精度小数，历史持久化至 Room（已存 ${state.calculatorHistoryCount} 条）",
                    leadingIcon = Icons.Outlined.Calculate,
                    badge = "本地解析",
                    showChevron = true,
                    onClick = { onOpenRoute("tools/calculator") },
                )
                // The last row of each section passes showDivider = false, while earlier rows keep
                // the default.
                SiqiListRow(
                    title = "单位换算器",
                    summary = "长度 / 重量 / 温度 / 面积 / 体积 / 速度 / 时间 / 数据容量，双向实时换算",
                    leadingIcon = Icons.Outlined.Straighten,
                    badge = "8 大类",
                    showChevron = true,
                    showDivider = false,
                    onClick = { onOpenRoute("tools/unit") },
                )
            }

            item {
                SiqiSectionHeader("效率与记录")
                SiqiListRow(
                    title = "二维码生成与扫码",
                    summary = "ZXing 纯离线生成（文本/链接/WiFi）并保存至相册，支持相机扫码与相册图识别",
                    leadingIcon = Icons.Outlined.QrCode2,
                    badge = "纯离线",
                    showChevron = true,
                    onClick = { onOpenRoute("tools/qr") },
                )
                // While monitoring is on, the badge reads "监听中". Otherwise it shows the count over
                // a literal 200: 37 stored items give "37/200". The 200 is fixed text here and is
                // not read from state.
                SiqiListRow(
                    title = "剪贴板历史",
                    summary = "前台监听通知提示、搜索、复制、删除与清空（Room 最多保留 200 条，当前 ${state.clipboardHistoryCount} 条）",
                    leadingIcon = Icons.Outlined.ContentPaste,
                    badge = if (state.isClipboardMonitoring) "监听中" else "${state.clipboardHistoryCount}/200",
                    showChevron = true,
                    onClick = { onOpenRoute("tools/clipboard") },
                )
                // An empty timerModeLabel falls back to "前台服务" through ifEmpty. Any non-empty
                // label from state replaces it.
                SiqiListRow(
                    title = "计时器 · 秒表 · 番茄钟",
                    summary = "前台 Service 实时通知、到时震动提醒、25/5 番茄钟自定义与秒表计次",
                    leadingIcon = Icons.Outlined.Timer,
                    badge = state.timerModeLabel.ifEmpty { "前台服务" },
                    showChevron = true,
                    showDivider = false,
                    onClick = { onOpenRoute("tools/timer") },
                )
            }

            item {
                SiqiSectionHeader("文本与安全生成")
                SiqiListRow(
                    title = "随机数与密码生成器",
                    summary = "基于 SecureRandom，支持长度/字符集/强度熵值评估与不重复随机数",
                    leadingIcon = Icons.Outlined.Password,
                    badge = "安全随机",
                    showChevron = true,
                    onClick = { onOpenRoute("tools/random") },
                )
                SiqiListRow(
                    title = "文本处理工具箱",
                    summary = "字数与 Token 统计、大小写转换、去重行、JSON 格式化校验、Base64/URL、时间戳",
                    leadingIcon = Icons.Outlined.TextFields,
                    badge = "6 合 1",
                    showChevron = true,
                    showDivider = false,
                    onClick = { onOpenRoute("tools/text") },
                )
            }

            item {
                SiqiSectionHeader("工程与调试")
                // This row is the only one whose route does not start with "tools/". It opens
                // "dev".
                SiqiListRow(
                    title = "开发者工具箱",
                    summary = "Logcat 查看、设备 JSON、HTTP 请求测试器、正则高亮、颜色工具、dp/px 与无线 ADB",
                    leadingIcon = Icons.Outlined.Code,
                    badge = "8 项工具",
                    showChevron = true,
                    showDivider = false,
                    onClick = { onOpenRoute("dev") },
                )
            }
        }
    }
}
