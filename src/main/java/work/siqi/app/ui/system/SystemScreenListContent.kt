/*
 * Wraps the system screen's snapshot, sensor-expansion flag and eight callbacks as a function over
 * LazyListScope. Each call forwards all of them to systemScreenLazyList to build the list content.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyListScope
import work.siqi.app.data.system.FullSystemSnapshot

internal class SystemScreenListContent(
    private val snapshot: FullSystemSnapshot,
    private val expandSensors: Boolean,
    private val onToggleSensors: () -> Unit,
    private val onShareAll: () -> Unit,
    private val onCopy: (String, String) -> Unit,
    private val onCopyAll: () -> Unit,
    private val onOpenRoot: () -> Unit,
    private val onOpenDev: () -> Unit,
    private val onOpenTasks: () -> Unit,
) : Function1<LazyListScope, Unit> {
    /**
     * scope receives the list items, and it goes last in the forwarded call.
     */
    override fun invoke(scope: LazyListScope) {
        systemScreenLazyList(snapshot, expandSensors, onToggleSensors, onShareAll, onCopy, onCopyAll, onOpenRoot, onOpenDev, onOpenTasks, scope)
    }
}
