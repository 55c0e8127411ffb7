/*
 * Wraps a view model, a callback, a context and three Boolean states as a (Uri) -> Unit function
 * object that can be passed as a Uri handler.
 */
package work.siqi.app.ui.files

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

internal class FilesScreenLambda(
    private val viewModel: FilesViewModel,
    private val callback: (Any?) -> Any?,
    private val state: MutableState<Boolean>,
    private val context: Context,
    private val state1: MutableState<Boolean>,
    private val state2: MutableState<Boolean>,

) : (Uri) -> Unit {
    /**
     * Each call passes the stored values and the given Uri to filesScreenLambda, matched by name,
     * so the order of state, state1 and state2 at construction matters.
     */
    override fun invoke(uri: Uri) = filesScreenLambda(
            viewModel = viewModel,
            callback = callback,
            state = state,
            context = context,
            state1 = state1,
            state2 = state2,
            uri = uri,
        )

}

/**
 * Handles a tree picked in the SAF picker: the three menus the pick can be started from are
 * closed, and the view model persists the grant, switches to the tree and reports the outcome
 * through callback. The context is part of the captured values but is not needed here.
 */
@Suppress("UNUSED_PARAMETER")
private fun filesScreenLambda(
    viewModel: FilesViewModel,
    callback: (Any?) -> Any?,
    state: MutableState<Boolean>,
    context: Context,
    state1: MutableState<Boolean>,
    state2: MutableState<Boolean>,
    uri: Uri,
) {
    state.value = false
    state1.value = false
    state2.value = false
    viewModel.onSafTreeSelected(uri) { message -> callback(message) }
}
