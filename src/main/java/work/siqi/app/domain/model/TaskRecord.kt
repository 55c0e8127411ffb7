package work.siqi.app.domain.model

/** 任务明细，记录状态、进度和关联的工作请求 ID。 */
data class TaskRecord(
    val id: String,
    val title: String,
    val category: String,
    val status: TaskStatus,
    val progress: Int,
    val summary: String,
    val createdAt: Long,
    val updatedAt: Long,
    val workRequestId: String? = null
)
