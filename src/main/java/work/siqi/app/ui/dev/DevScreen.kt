/*
 * Shows the developer tools hub. It reads DevViewModel's uiState, renders a top bar and a lazy
 * list of tool rows, and hands every outward action to the caller's callbacks: onNavigateBack for
 * back, onOpenRoute with a fixed "dev/..." route for each tool, and onShowMessage for feedback.
 * The only work done in place is the build-info row's clipboard copy. Beyond what it reads from
 * uiState, the screen keeps no state of its own.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AspectRatio
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.ColorLens
import androidx.compose.material.icons.outlined.DataObject
import androidx.compose.material.icons.outlined.Http
import androidx.compose.material.icons.outlined.PhonelinkSetup
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.WifiTethering
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 开发者工具箱入口主屏：按"构建信息 → 日志/网络与设备诊断 → 格式化与调试"分段，统一用 [SiqiListRow] 作为各工具入口。
 * 点击构建信息行可复制摘要到系统剪贴板。
 */
@Composable
fun DevScreen(
    onNavigateBack: () -> Unit,
    onOpenRoute: (String) -> Unit,
    onShowMessage: (String) -> Unit,
    model: DevViewModel = hiltViewModel()
) {
    // Collection follows the lifecycle, so updates stop while the screen is not active. Any field
    // read below recomposes its row when it changes; for example, a new httpHistoryCount refreshes
    // the HTTP row's subtitle.
    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The context is captured during composition because the click lambda runs later, outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize()) {
        // The build identity is built from three fields. For example, applicationId "a.b",
        // versionName "1.2" and versionCode 7 give the subtitle "a.b · v1.2 (7)".
        SiqiTopBar(
            title = "开发者工具箱",
            subtitle = "${uiState.applicationId} · v${uiState.versionName} (${uiState.versionCode})",
            onBack = onNavigateBack
        )
        // Each item block holds a section header together with its rows, so a whole section is
        // composed as one lazy item rather than row by row.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                SiqiSectionHeader("当前构建元信息（点击复制）")
                // This row has no chevron because it does not navigate, and its accessory is
                // chosen by isDebugBuild. The copied text differs from the subtitle shown: with
                // the values above it is "a.b v1.2 (7)", and the message shown becomes "已复制：a.b
                // v1.2 (7)".
                SiqiListRow(
                    title = "包名与版本",
                    subtitle = "${uiState.applicationId} · ${uiState.versionName} (${uiState.versionCode})",
                    icon = Icons.Outlined.Code,
                    accessory = if (uiState.isDebugBuild) "DEBUG" else "RELEASE",
                    showDivider = false,
                    onClick = {
                        val text = "${uiState.applicationId} v${uiState.versionName} (${uiState.versionCode})"
                        AndroidUiHelper.copyToClipboard(context, "构建信息", text)
                        onShowMessage("已复制：$text")
                    }
                )
            }
            item {
                SiqiSectionHeader("日志、网络与设备诊断")
                // The screen only passes these route strings to onOpenRoute. Each one must match a
                // destination known to whoever handles that callback, or the tap leads nowhere.
                SiqiListRow(
                    title = "Logcat 实时日志查看器",
                    subtitle = "检测 READ_LOGS 权限并提供 adb 授权命令；支持本应用流式日志、级别过滤与导出",
                    icon = Icons.Outlined.BugReport,
                    accessory = "实时流",
                    showChevron = true,
                    onClick = { onOpenRoute("dev/logcat") }
                )
                // The stored-history count in this subtitle comes straight from uiState, so it is
                // only as current as the view model's last emission.
                SiqiListRow(
                    title = "HTTP 请求测试器",
                    subtitle = "OkHttp 真实发请求（状态码/耗时/头/Body），历史存 Room（已存 ${uiState.httpHistoryCount} 条）",
                    icon = Icons.Outlined.Http,
                    accessory = "Room 历史",
                    showChevron = true,
                    onClick = { onOpenRoute("dev/http") }
                )
                SiqiListRow(
                    title = "设备信息 JSON 导出",
                    subtitle = "输出完整硬件/系统/存储/电池/屏幕/网络/传感器结构化 JSON，支持复制与导出",
                    icon = Icons.Outlined.PhonelinkSetup,
                    accessory = "JSON",
                    showChevron = true,
                    onClick = { onOpenRoute("dev/device-json") }
                )
                // The last row of each section turns its divider off, so no line sits directly
                // above the next section header. The final row of the list does the same.
                SiqiListRow(
                    title = "ADB over WiFi 引导与检测",
                    subtitle = "检测开发者选项、USB/无线调试状态、本机 IP 与 Root 权限，提供配对命令",
                    icon = Icons.Outlined.WifiTethering,
                    accessory = "状态检测",
                    showChevron = true,
                    showDivider = false,
                    onClick = { onOpenRoute("dev/adb-wifi") }
                )
            }
            item {
                SiqiSectionHeader("格式化、正则与 UI 调试")
                SiqiListRow(
                    title = "JSON 格式化与校验",
                    subtitle = "复用 kotlinx-serialization 公共引擎，支持美化缩进、单行压缩与语法错误定位",
                    icon = Icons.Outlined.DataObject,
                    accessory = "公共引擎",
                    showChevron = true,
                    onClick = { onOpenRoute("dev/json") }
                )
                SiqiListRow(
                    title = "正则表达式测试器",
                    subtitle = "实时匹配高亮（AnnotatedString）、捕获组明细、多标志位与替换预览",
                    icon = Icons.Outlined.Search,
                    accessory = "实时高亮",
                    showChevron = true,
                    onClick = { onOpenRoute("dev/regex") }
                )
                SiqiListRow(
                    title = "颜色转换与取色板",
                    subtitle = "HEX / RGB / ARGB / HSL 双向互转、滑杆取色板、WCAG 对比度与 Compose 代码",
                    icon = Icons.Outlined.ColorLens,
                    accessory = "取色板",
                    showChevron = true,
                    onClick = { onOpenRoute("dev/color") }
                )
                SiqiListRow(
                    title = "屏幕信息与 dp/px 互算",
                    subtitle = "读取真实 DisplayMetrics 参数，支持 dp↔px / sp↔px 与自定义 dpi 模拟",
                    icon = Icons.Outlined.AspectRatio,
                    accessory = "dpi 换算",
                    showChevron = true,
                    showDivider = false,
                    onClick = { onOpenRoute("dev/screen") }
                )
                // The spacer adds bottom padding after the final row, so that row does not end
                // flush against the bottom edge of the list.
                Spacer(Modifier.height(24.dp))
            }
        }
    }
}
