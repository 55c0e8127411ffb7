/*
 * Callable that marks a session for renaming by storing it in shared mutable state; it does not
 * rename anything itself.
 */
package work.siqi.app.ui.home

import androidx.compose.runtime.MutableState
import work.siqi.app.domain.model.ChatSession

internal class RenameSessionAction(
    private val session: ChatSession,
    private val renamingSession: MutableState<ChatSession?>
) : () -> Unit {
    override fun invoke() {
        renamingSession.value = session
    }
}
