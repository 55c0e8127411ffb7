/*
 * Click handler of a task row's detail button: reports the record's details through the message
 * callback, adding the live WorkManager state when the record's work request is still listed.
 */
package work.siqi.app.ui.tasks

import work.siqi.app.domain.model.TaskRecord

internal class ShowTaskAction(
    private val viewModel: TasksViewModel,
    private val record: TaskRecord,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val live = viewModel.uiState.value.liveWorkItems
            .firstOrNull { it.id.toString() == record.workRequestId }
        val liveText = live?.let { " · WorkManager：${it.status.displayName} ${it.progress}%" }.orEmpty()
        onShowMessage(
            "${record.title}「${record.category}」${record.status.displayName} ${record.progress}%$liveText\n${record.summary}",
        )
    }
}
