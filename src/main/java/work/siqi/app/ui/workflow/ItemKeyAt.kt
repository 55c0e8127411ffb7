/*
 * Adapts a per-workflow key function into an index-based lookup over a fixed list.
 */
package work.siqi.app.ui.workflow

import work.siqi.app.domain.model.WorkflowDefinition

// Maps a list index to the key of the workflow at that position.
class ItemKeyAt(
    private val key: (WorkflowDefinition) -> Any,
    private val items: List<WorkflowDefinition>,
) : (Int) -> Any {
    /**
     * An index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
