/*
 * Immutable row for one live background work item, holding its status, integer progress, detail
 * text and the flags that gate cancel and retry.
 */
package work.siqi.app.ui.tasks

import java.util.UUID
import work.siqi.app.domain.model.TaskStatus

data class LiveWorkItem(
    val id:          UUID,
    val title:       String,
    val category:    String,
    val status:      TaskStatus,
    val progress:    Int,
    val detail:      String,
    val isPeriodic:  Boolean,
    val canCancel:   Boolean,
    val canRetry:    Boolean,
)
