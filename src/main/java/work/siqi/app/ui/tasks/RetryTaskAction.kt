/*
 * Click handler of a task row's retry button: starts a new run for a failed or cancelled record.
 */
package work.siqi.app.ui.tasks

import work.siqi.app.domain.model.TaskRecord

internal class RetryTaskAction(
    private val viewModel: TasksViewModel,
    private val record: TaskRecord,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The old record stays as it is; the view model writes a new one for the retry.
        viewModel.retryTaskRecord(record, onShowMessage)
    }
}
