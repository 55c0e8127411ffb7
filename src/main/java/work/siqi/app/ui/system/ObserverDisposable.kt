/*
 * Wraps a lifecycle observer as a DisposableEffect result.
 */
package work.siqi.app.ui.system

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // When the effect leaves composition, the observer is detached from the owner's lifecycle.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
