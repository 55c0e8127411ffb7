/*
 * Shows an audit log entry's status as a tag. The label is the status's display name, and the
 * caller supplies the container color.
 */
package work.siqi.app.ui.root

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import work.siqi.app.domain.model.RootAuditLog
import work.siqi.app.ui.theme.SiqiStatusTag

// ── 审计日志 ──
internal class AuditStatusTagContent(private val log: RootAuditLog, private val statusTagColor: Color) {
    @Composable
    operator fun invoke() {
        SiqiStatusTag(label = log.status.displayName, containerColor = statusTagColor)
    }
}
