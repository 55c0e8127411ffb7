/*
 * Returns a copy of the transient state with pendingToolCallApprovals replaced by the given list.
 * All other fields keep their values, and the input state is not modified.
 */
package work.siqi.app.ui.chat

private class TransientPendingApprovalsUpdate :
    suspend (ChatViewModel.TransientChatState, List<work.siqi.app.core.toolcalling.PendingToolCallApproval>) -> ChatViewModel.TransientChatState {
    override suspend fun invoke(
        state: ChatViewModel.TransientChatState,
        pendingToolCallApprovals: List<work.siqi.app.core.toolcalling.PendingToolCallApproval>
    ): ChatViewModel.TransientChatState = state.copy(toolApprovals = pendingToolCallApprovals)
}
