/*
 * Turns a chat session that may be null into a flow of its project space, or into a one-value flow
 * of null when there is no usable project id.
 */
package work.siqi.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import work.siqi.app.domain.model.ChatSession
import work.siqi.app.domain.model.ProjectSpace

private class FlatMapLatestProject(
    private val viewModel: ChatViewModel
) : suspend (FlowCollector<ProjectSpace?>, ChatSession?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<ProjectSpace?>, session: ChatSession?) {
        val projectId = session?.projectId
        collector.emitAll(
            if (projectId.isNullOrBlank()) {
                flowOf(null)
            } else {
                viewModel.projectRepository.observeProject(projectId)
            }
        )
    }
}
