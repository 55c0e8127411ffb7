/*
 * Returned from a DisposableEffect so that, when the effect leaves composition or restarts, the
 * held observer is removed from the owner's lifecycle.
 */
package work.siqi.app.ui.tools

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// DisposableEffect 结束时移除生命周期观察者。
internal class ObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
