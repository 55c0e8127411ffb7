/*
 * Wraps a request to open one installed app's details as a no-argument function, so it can serve
 * directly as a click handler.
 */
package work.siqi.app.ui.system

import android.content.Context
import work.siqi.app.data.system.InstalledAppInfo

internal class AppDetailsAction(
    private val context: Context,
    private val app: InstalledAppInfo,
    private val onShowMessage: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        openAppDetails(context, app.packageName, onShowMessage)
    }
}
