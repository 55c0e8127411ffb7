/*
 * Renders a combined screen and network section from a FullSystemSnapshot: a header, then one row
 * from snap.screen and one from snap.network, both copyable through onCopy.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.NetworkCheck
import androidx.compose.material.icons.outlined.ScreenSearchDesktop
import androidx.compose.runtime.Composable
import java.util.Locale
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

/** 屏幕与网络合并为一个 section：标题 + 2 条信息行（分辨率密度刷新率 / 网络 IP）。 */
internal class SystemInfoScreenNetworkItem(
    private val snap: FullSystemSnapshot,
    private val onCopy: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke() {
        SiqiSectionHeader("屏幕与网络（DisplayMetrics / ConnectivityManager）")

        // The dp sizes are truncated by toInt, so 411.43 dp shows as 411. The refresh rate is
        // fixed to one decimal with Locale.US, so 60.000004 shows as "60.0".
        val resolutionText = "${snap.screen.widthPx} × ${snap.screen.heightPx} px (${snap.screen.widthDp.toInt()} × ${snap.screen.heightDp.toInt()} dp) · ${snap.screen.densityDpi} dpi (${snap.screen.densityBucket}) · ${"%.1f".format(Locale.US, snap.screen.refreshRateHz)} Hz"
        CopyableInfoRow(
            "屏幕分辨率与刷新率",
            resolutionText,
            Icons.Outlined.ScreenSearchDesktop,
            onCopy
        )
        // A metered network gets the 计费 marker after its transport type. Addresses are joined with
        // ", ", and an empty list joins to an empty string, which ifEmpty replaces with 无.
        val networkText = "${snap.network.transportType}${if (snap.network.isMetered) "（计费）" else ""} · IP：${snap.network.ipAddresses.joinToString(", ").ifEmpty { "无" }}"
        CopyableInfoRow(
            "网络类型与 IP",
            networkText,
            Icons.Outlined.NetworkCheck,
            onCopy,
            false
        )
    }
}
