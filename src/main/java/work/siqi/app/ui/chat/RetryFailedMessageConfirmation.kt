/*
 * Forwards pending tool-call approvals to the view model's awaitToolCallConfirmation and returns
 * its Boolean answer unchanged, as a suspend function.
 */
package work.siqi.app.ui.chat

private class RetryFailedMessageConfirmation(
    private val viewModel: ChatViewModel
) : suspend (List<work.siqi.app.core.toolcalling.PendingToolCallApproval>) -> Boolean {
    override suspend fun invoke(approvals: List<work.siqi.app.core.toolcalling.PendingToolCallApproval>): Boolean {
        return viewModel.awaitToolCallConfirmation(approvals)
    }
}
