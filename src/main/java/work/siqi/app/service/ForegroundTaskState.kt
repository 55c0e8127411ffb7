/*
 * Immutable snapshot of a foreground task; all defaults describe no running task.
 */
package work.siqi.app.service

data class ForegroundTaskState(
    val isRunning: Boolean = false,
    val taskId: String = "",
    val title: String = "",
    val progress: Int = 0,
    val stageMessage: String = ""
)
