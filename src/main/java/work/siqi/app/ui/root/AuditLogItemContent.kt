/*
 * Builds one audit log row for a lazy list. It reads the entry at the given index, picks a tag
 * color from its status, builds a multi-line detail text, and passes these to SiqiListRow with
 * AuditStatusTagContent in the trailing slot.
 */
package work.siqi.app.ui.root

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import java.text.SimpleDateFormat
import java.util.Date

import work.siqi.app.domain.model.RootAuditLog
import work.siqi.app.ui.theme.SiqiListRow

internal class AuditLogItemContent(private val items: List<RootAuditLog>, private val formatter: SimpleDateFormat) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            val log = items[index]
            // The when has no else branch, so every RootAuditStatus value needs its own color case
            // here.
            val statusTagColor = when (log.status) {
                work.siqi.app.domain.model.RootAuditStatus.SUCCEEDED -> MaterialTheme.colorScheme.primaryContainer
                work.siqi.app.domain.model.RootAuditStatus.BLOCKED -> MaterialTheme.colorScheme.errorContainer
                work.siqi.app.domain.model.RootAuditStatus.FAILED -> MaterialTheme.colorScheme.tertiaryContainer
            }
            val detail = buildString {
                // The first line always holds the category, the exit code and executedAt, which is
                // wrapped in Date and so read as epoch milliseconds, for example "[X] 退出码=0 ·
                // <date>".
                append("[${log.category}] 退出码=${log.exitCode} · ${formatter.format(Date(log.executedAt))}")
                // The blocked-reason line is added only when blockedReason is non-null.
                log.blockedReason?.let { append("\n拦截原因：$it") }
                // Blank previews are skipped. Others are cut to their first 120 characters, so a
                // 500-character stdout shows only 120.
                if (log.stdoutPreview.isNotBlank()) {
                    append("\n输出：${log.stdoutPreview.take(120)}")
                }
                if (log.stderrPreview.isNotBlank()) {
                    append("\n错误：${log.stderrPreview.take(120)}")
                }
            }
            SiqiListRow(
                title = log.command,
                detail = detail,
                trailingContent = { AuditStatusTagContent(log, statusTagColor)() },
            )
    }
}
