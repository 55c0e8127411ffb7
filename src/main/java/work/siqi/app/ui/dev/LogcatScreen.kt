/*
 * Shows a live logcat feed from LogcatViewModel, filtered on the fly by a minimum priority and a
 * keyword, with buttons to pause, clear, copy and share the visible lines. The composable collects
 * the view model's uiState, starts streaming when the screen enters composition and stops it on
 * dispose. It recomputes the filtered list only when the lines, the level or the keyword change.
 * Two private helpers pull the priority letter out of each line with a regex and rank it, so
 * filtering and per-line coloring both depend on the same letter. While READ_LOGS is not granted,
 * a panel shows the adb grant command and a button to check again.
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteSweep
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun LogcatScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
    viewModel: LogcatViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on Unit, so this runs once each time the screen enters composition. It reads
    // uiState.value directly so that it does not call startStreaming when a stream is already
    // running. onDispose stops the stream whenever the screen leaves composition, including on
    // back navigation.
    DisposableEffect(Unit) {
        if (!viewModel.uiState.value.isStreaming) viewModel.startStreaming()
        onDispose {
            viewModel.stopStreaming()
        }
    }

    // The keys mean the filter reruns only when one of these three values changes, not on every
    // recomposition. The keyword is trimmed before use, and a blank keyword matches every line.
    // Matching is a case-insensitive substring test, so the keyword " activitymanager " keeps a
    // line containing "ActivityManager".
    val filteredLines = remember(state.lines, state.minLevel, state.keyword) {
        state.lines.filter { line ->
            matchesLevel(line, state.minLevel) &&
                (state.keyword.trim().isEmpty() || line.contains(state.keyword.trim(), ignoreCase = true))
        }
    }

    Column(Modifier.fillMaxSize()) {
        // The subtitle text depends on globalScopeEnabled. The PID shown is this process's own,
        // read at each recomposition.
        SiqiTopBar(
            title = "Logcat 日志查看器",
            subtitle = if (state.globalScopeEnabled) "全局系统日志（已获 READ_LOGS）" else "本应用进程实时日志（PID ${android.os.Process.myPid()}）",
            onBack = onNavigateBack,
            actions = {
                IconButton(
                    onClick = {
                        if (state.isStreaming) viewModel.stopStreaming() else viewModel.startStreaming()
                    }
                ) {
                    Icon(
                        imageVector = if (state.isStreaming) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                        contentDescription = if (state.isStreaming) "暂停" else "继续"
                    )
                }
                IconButton(onClick = viewModel::clearLines) {
                    Icon(imageVector = Icons.Outlined.DeleteSweep, contentDescription = "清空")
                }
                IconButton(
                    onClick = {
                        if (filteredLines.isEmpty()) {
                            onShowMessage("当前没有可导出的日志")
                        } else {
                            // Only filteredLines are exported, so the shared text is exactly what
                            // the list shows, one log line per text line. An empty filtered list
                            // shows a message instead of opening the share sheet.
                            AndroidUiHelper.sharePlainText(
                                context,
                                "思祈.Work Logcat 导出",
                                filteredLines.joinToString(separator = "\n")
                            )
                        }
                    }
                ) {
                    Icon(imageVector = Icons.Outlined.Share, contentDescription = "导出")
                }
            }
        )

        // The panel appears only while hasGlobalReadLogsPermission is false. Once the view model
        // reports the permission, the panel disappears on the next state emission.
        if (!state.hasGlobalReadLogsPermission) {
            SiqiPanel(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = "未获得全局 READ_LOGS 权限",
                            style = MaterialTheme.typography.titleSmall
                        )
                        SiqiStatusTag("降级本进程")
                    }
                    Text(
                        text = "Android 安全机制要求读取其他应用日志必须通过 Root 或电脑 adb 授予 READ_LOGS。当前已自动降级为实时显示思祈.Work 自身进程日志；如需查看全局系统日志，请在电脑执行：",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                    Text(
                        text = "adb shell pm grant work.siqi.app android.permission.READ_LOGS",
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                        color = MaterialTheme.colorScheme.primary
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The copied command is the same literal string displayed above it, so
                        // both must be edited together.
                        FilledTonalButton(
                            onClick = {
                                AndroidUiHelper.copyToClipboard(
                                    context,
                                    "adb READ_LOGS 授权命令",
                                    "adb shell pm grant work.siqi.app android.permission.READ_LOGS"
                                )
                                onShowMessage("已复制 adb 授权命令")
                            }
                        ) { Text("复制命令") }
                        // The label tells the user the grant is done. Rechecking and restarting
                        // are left entirely to the view model's refreshPermissionAndRestart.
                        OutlinedButton(onClick = viewModel::refreshPermissionAndRestart) {
                            Text("已授权，重新检测")
                        }
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The raw, untrimmed text goes to setKeyword, and trimming happens only inside the
            // filter. The label shows visible over total, for example "12 / 300" when 12 of 300
            // buffered lines pass the filter.
            OutlinedTextField(
                value = state.keyword,
                onValueChange = viewModel::setKeyword,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("按 Tag 或关键字过滤（共 ${filteredLines.size} / ${state.lines.size} 行）") },
                singleLine = true
            )
            // The row scrolls horizontally, so every level chip plus the copy button stay
            // reachable on narrow screens.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // There is one chip per LogcatLevel entry. Exactly one chip is marked selected,
                // the one equal to minLevel, and it acts as a threshold rather than a single-level
                // filter.
                LogcatLevel.entries.forEach { level ->
                    FilterChip(
                        selected = state.minLevel == level,
                        onClick = { viewModel.setMinLevel(level) },
                        label = { Text(level.label) }
                    )
                }
                // Like the share action, this copies only the filtered lines, and the confirmation
                // message reports how many were copied.
                OutlinedButton(
                    onClick = {
                        if (filteredLines.isEmpty()) {
                            onShowMessage("暂无日志可复制")
                        } else {
                            AndroidUiHelper.copyToClipboard(
                                context,
                                "Logcat 日志",
                                filteredLines.joinToString(separator = "\n")
                            )
                            onShowMessage("已复制 ${filteredLines.size} 行日志")
                        }
                    }
                ) { Text("复制") }
            }
        }

        // The error text is rendered only when errorMessage is non-null.
        state.errorMessage?.let { err ->
            Text(
                text = err,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }

        val semantic = SiqiThemeTokens.semanticColors
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The index is unused. A line with no recognizable priority letter falls back to 'V'
            // and so gets the onSurface color, the same as D and V lines.
            itemsIndexed(filteredLines) { _, line ->
                // Line color follows the logcat priority letter
                val color = when (extractLogLevelChar(line)) {
                    'E', 'F' -> MaterialTheme.colorScheme.error
                    'W' -> semantic.warning
                    'I' -> MaterialTheme.colorScheme.primary
                    else -> MaterialTheme.colorScheme.onSurface
                }
                Text(
                    text = line,
                    color = color,
                    style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                )
            }
            // A trailing 12dp spacer item leaves room below the last log line.
            item {
                Spacer(modifier = Modifier.height(12.dp))
            }
        }
    }
}

/**
 * Ranks a line's priority against the threshold, with VERBOSE letting everything through without
 * parsing. With minLevel W (rank 3), a line with " E/" (rank 4) passes and one with " D/" (rank 1)
 * is dropped. A line whose letter cannot be found ranks 0, so it is hidden at every threshold
 * above VERBOSE. If minLevel.code is not in the map, minRank is 0 and every line passes.
 */
private fun matchesLevel(line: String, minLevel: LogcatLevel): Boolean {
    if (minLevel == LogcatLevel.VERBOSE) return true
    // The map is rebuilt on each call, which means once per line per filter pass.
    val rank = mapOf('V' to 0, 'D' to 1, 'I' to 2, 'W' to 3, 'E' to 4, 'F' to 5)
    val lineRank = rank[extractLogLevelChar(line)] ?: 0
    val minRank = rank[minLevel.code] ?: 0
    return lineRank >= minRank
}

private fun extractLogLevelChar(line: String): Char {
    // The pattern needs whitespace, one of the letters VDIWEF, then a slash; for "... 1234 E/Tag:
    // msg" it yields 'E'. find returns the first occurrence in the line, and the 'V' fallback
    // covers lines with no match.
    val match = Regex("""\s([VDIWEF])/""").find(line)
    return match?.groupValues?.getOrNull(1)?.firstOrNull() ?: 'V'
}
