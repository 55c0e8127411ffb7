/*
 * Wraps a view model, a message callback, a context and three Boolean states as a (Uri) -> Unit
 * function object that can be passed as a Uri handler.
 */
package work.siqi.app.ui.files

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

internal class SafTreePickedHandler(
    private val viewModel: FilesViewModel,
    private val showMessage: (Any?) -> Any?,
    private val sourceMenuExpanded: MutableState<Boolean>,
    private val context: Context,
    private val safRootMenuExpanded: MutableState<Boolean>,
    private val sortMenuExpanded: MutableState<Boolean>,

) : (Uri) -> Unit {
    /**
     * Each call passes the stored values and the given Uri to closeMenusAndOpenSafTree, matched by
     * name, so the order of the three menu states at construction matters.
     */
    override fun invoke(uri: Uri) = closeMenusAndOpenSafTree(
            viewModel = viewModel,
            showMessage = showMessage,
            sourceMenuExpanded = sourceMenuExpanded,
            context = context,
            safRootMenuExpanded = safRootMenuExpanded,
            sortMenuExpanded = sortMenuExpanded,
            uri = uri,
        )

}

/**
 * Handles a tree picked in the SAF picker: the three menus the pick can be started from are
 * closed, and the view model persists the grant, switches to the tree and reports the outcome
 * through showMessage. The context is part of the captured values but is not needed here.
 */
@Suppress("UNUSED_PARAMETER")
private fun closeMenusAndOpenSafTree(
    viewModel: FilesViewModel,
    showMessage: (Any?) -> Any?,
    sourceMenuExpanded: MutableState<Boolean>,
    context: Context,
    safRootMenuExpanded: MutableState<Boolean>,
    sortMenuExpanded: MutableState<Boolean>,
    uri: Uri,
) {
    sourceMenuExpanded.value = false
    safRootMenuExpanded.value = false
    sortMenuExpanded.value = false
    viewModel.onSafTreeSelected(uri) { message -> showMessage(message) }
}
