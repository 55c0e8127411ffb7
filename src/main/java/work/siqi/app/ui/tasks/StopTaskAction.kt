/*
 * Click handler of a task row's stop button: cancels the record's work and marks it CANCELLED.
 */
package work.siqi.app.ui.tasks

import work.siqi.app.domain.model.TaskRecord

internal class StopTaskAction(
    private val viewModel: TasksViewModel,
    private val record: TaskRecord,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.cancelTaskRecord(record, onShowMessage)
    }
}
