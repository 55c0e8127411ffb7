/*
 * Renders the quick note at one index as a list row with its title, a two-line body and a trailing
 * delete icon button that hands the note, view model and message callback to showNoteAction.
 */
package work.siqi.app.ui.widgets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.NoteAlt
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import work.siqi.app.domain.model.QuickNote
import work.siqi.app.ui.theme.SiqiListRow

class WidgetItemContent(
    private val items: List<QuickNote>,
    private val viewModel: WidgetsViewModel,
    private val onShowMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Index must lie within items, or this lookup throws.
        val note = items[index]
        // Body puts the source on its first line and the content after a newline, so source web
        // and content hi show as two lines.
        SiqiListRow(
            title = note.title,
            body = "${note.source}\n${note.content}",
            leadingIcon = Icons.Outlined.NoteAlt,
            trailing = {
                // Click handler is recreated only when one of its captured values changes.
                val onClick = remember(viewModel, note, onShowMessage) {
                    { showNoteAction(viewModel, note, onShowMessage) }
                }
                IconButton(onClick = onClick) {
                    Icon(Icons.Outlined.Delete, contentDescription = null)
                }
            },
        )
    }
}

// The row's only action: deletes the note; the view model refreshes the widgets and reports back.
private fun showNoteAction(
    viewModel: WidgetsViewModel,
    note: QuickNote,
    onShowMessage: (String) -> Unit,
) {
    viewModel.deleteQuickNote(note.id, onShowMessage)
}
