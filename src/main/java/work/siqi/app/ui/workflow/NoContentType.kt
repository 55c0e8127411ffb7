/*
 * Supplies a content-type function for workflow rows that ignores its item and returns null.
 */
package work.siqi.app.ui.workflow

import work.siqi.app.domain.model.WorkflowDefinition

// Default content type for list items: every workflow row shares the same (null) type.
object NoContentType : (WorkflowDefinition) -> Any? {
    override fun invoke(item: WorkflowDefinition): Any? = null
}
