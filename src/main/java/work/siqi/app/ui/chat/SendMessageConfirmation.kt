/*
 * A suspend function that hands pending tool-call approvals to awaitToolCallConfirmation on the
 * view model and returns its Boolean result.
 */
package work.siqi.app.ui.chat

private class SendMessageConfirmation(
    private val viewModel: ChatViewModel
) : suspend (List<work.siqi.app.core.toolcalling.PendingToolCallApproval>) -> Boolean {
    override suspend fun invoke(approvals: List<work.siqi.app.core.toolcalling.PendingToolCallApproval>): Boolean {
        return viewModel.awaitToolCallConfirmation(approvals)
    }
}
