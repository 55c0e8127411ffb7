/*
 * A click handler that asks the caller to flip a boot receiver's state by passing the receiver and
 * the inverse of its current isEnabled.
 */
package work.siqi.app.ui.root

import work.siqi.app.core.root.BootReceiverInfo

// ── 开机自启 ──
internal class BootReceiverToggleAction(
    private val onToggleReceiver: (BootReceiverInfo, Boolean) -> Unit,
    private val item: BootReceiverInfo,
) : () -> Unit {
    override fun invoke() {
        onToggleReceiver(item, !item.isEnabled)
    }
}
