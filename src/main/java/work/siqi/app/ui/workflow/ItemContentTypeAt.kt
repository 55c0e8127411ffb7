/*
 * Adapts a per-workflow content-type function, such as NoContentType, into an index-based lookup
 * over a fixed list.
 */
package work.siqi.app.ui.workflow

import work.siqi.app.domain.model.WorkflowDefinition

// Maps a list index to the content type of the workflow at that position.
class ItemContentTypeAt(
    private val contentType: (WorkflowDefinition) -> Any?,
    private val items: List<WorkflowDefinition>,
) : (Int) -> Any? {
    /**
     * Null results pass through unchanged; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
