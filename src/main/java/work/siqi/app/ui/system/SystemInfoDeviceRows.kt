/*
 * Fills the device and system section from the snapshot's build data: model and brand, Android
 * version with API level and security patch, board and hardware, supported ABIs, and build
 * fingerprint. Every row gets the same onCopy along with its own label and the composed value, so
 * copying can be handled in one place by the caller.
 */
package work.siqi.app.ui.system

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.DeveloperBoard
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.runtime.Composable
import work.siqi.app.data.system.FullSystemSnapshot
import work.siqi.app.ui.theme.SiqiSectionHeader

internal class SystemInfoDeviceRows(
    private val snap: FullSystemSnapshot,
    private val onCopy: (label: String, value: String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SiqiSectionHeader(title = "设备与系统（Build · 点击任意项复制）")
        // The value combines four fields in the form "brand / manufacturer model (device)", so the
        // brand shows even when it matches the manufacturer.
        CopyableInfoRow(
            label = "型号与品牌",
            value = "${snap.build.brand} / ${snap.build.manufacturer} ${snap.build.model} (${snap.build.device})",
            icon = Icons.Outlined.PhoneAndroid,
            onCopy = onCopy,
        )
        CopyableInfoRow(
            label = "Android 版本与 API",
            value = "${snap.build.androidVersion} · API ${snap.build.apiLevel} · 安全补丁 ${snap.build.securityPatch}",
            icon = Icons.Outlined.Android,
            onCopy = onCopy,
        )
        CopyableInfoRow(
            label = "主板与硬件",
            value = "Board: ${snap.build.board} · Hardware: ${snap.build.hardware}",
            icon = Icons.Outlined.DeveloperBoard,
            onCopy = onCopy,
        )
        // Example: the list [arm64-v8a, armeabi-v7a] becomes "arm64-v8a, armeabi-v7a". An empty
        // list gives an empty value.
        CopyableInfoRow(
            label = "支持 ABI",
            value = snap.build.supportedAbis.joinToString(", "),
            icon = Icons.Outlined.Code,
            onCopy = onCopy,
        )
        // The fingerprint is shown unchanged. As the section's last row, it turns off its divider.
        CopyableInfoRow(
            label = "系统构建指纹",
            value = snap.build.fingerprint,
            icon = Icons.Outlined.PhoneAndroid,
            onCopy = onCopy,
            showDivider = false,
        )
    }
}
