/*
 * Click handler that passes one fixed device to viewModel.selectDevice each time it is invoked.
 */
package work.siqi.app.ui.lan

import work.siqi.app.core.lan.LanDevice

internal class SelectDeviceAction(private val viewModel: LanViewModel, private val device: LanDevice) :
    Function0<Unit> {
    override operator fun invoke() {
        viewModel.selectDevice(device)
    }
}
