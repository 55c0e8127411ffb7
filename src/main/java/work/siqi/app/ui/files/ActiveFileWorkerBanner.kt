package work.siqi.app.ui.files

/**
 * 当前活动任务栏摘要信息（单活动任务）
 */
data class ActiveFileWorkerBanner(
    val id: String,
    val fileName: String,
    val operationLabel: String,
    val progress: Int,
    val stateLabel: String,
    val isFinished: Boolean,
)
