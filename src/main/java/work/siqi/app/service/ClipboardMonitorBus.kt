/*
 * Publishes whether ClipboardMonitorService is listening, as a process-wide StateFlow that the
 * tools hub and the clipboard history screen collect. Only the service changes it: true once it
 * has registered its clipboard listener, false when it is destroyed.
 */
package work.siqi.app.service

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ClipboardMonitorBus {
    private val _isMonitoring = MutableStateFlow(false)
    val isMonitoring: StateFlow<Boolean> = _isMonitoring.asStateFlow()

    internal fun setMonitoring(monitoring: Boolean) {
        _isMonitoring.value = monitoring
    }
}
