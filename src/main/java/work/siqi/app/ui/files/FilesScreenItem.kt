/*
 * Renders the fallback card for the files screen as a lazy-list item: a title row, an explanatory
 * paragraph and three full-width buttons stacked in one column. The function keeps no state of its
 * own, and each button only hands control to an object the caller supplies. The first button
 * passes the context, the message callback and the media-permission launcher to
 * openAllFilesSettings. The second starts the SAF tree launcher. The third switches the view
 * model's source, so the caller handles every result.
 */
package work.siqi.app.ui.files

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Security
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.data.files.FileBrowseSource
import work.siqi.app.ui.theme.SiqiPanel

/**
 * Panel shown when the internal storage root can't be listed without the
 * "all files access" permission; offers the settings route, a SAF folder
 * pick and the app-private directory as alternatives.
 */
@Composable
internal fun LazyItemScope.FilesScreenItem(
    context: Context,
    onShowMessage: (String) -> Unit,
    mediaPermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    safTreeLauncher: ManagedActivityResultLauncher<Uri?, Uri?>,
    viewModel: FilesViewModel
) {
    SiqiPanel {
        // spacedBy(10.dp) puts equal gaps between the title row, the paragraph and each of the
        // three buttons, so no per-child padding is needed.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription leaves the icon out of accessibility services, so only
                // the title text next to it is read aloud.
                Icon(
                    imageVector = Icons.Outlined.Security,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Text(
                    text = "需要「所有文件访问权限」浏览内部存储根目录",
                    style = MaterialTheme.typography.titleSmall
                )
            }
            // The two literals are joined into one paragraph; the second Text then styles it as
            // muted body text under the title.
            val s = "Android 11+ 分区存储策略限制应用直接列出 /storage/emulated/0。" +
                "您可前往系统设置开启「所有文件访问权限」，或直接优雅降级使用系统 SAF 授权指定文件夹（无需全局权限）。"
            Text(
                text = s,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // The whole click is delegated to openAllFilesSettings, which receives everything it
            // uses as arguments: context, message callback and permission launcher.
            Button(
                onClick = { openAllFilesSettings(context, onShowMessage, mediaPermissionsLauncher) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("前往系统设置开启")
            }

            // SAF fallback: let the user grant access to a single folder
            FilledTonalButton(
                onClick = { safTreeLauncher.launch(null) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("使用 SAF 选择文件夹")
            }

            // The panel changes nothing itself; picking the private directory is recorded only
            // through selectSource on the view model.
            OutlinedButton(
                onClick = { viewModel.selectSource(FileBrowseSource.APP_PRIVATE) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("浏览应用私有目录")
            }
        }
    }
}

/**
 * Android 11+ opens the app's all-files access page, falling back to the general list when that
 * page is missing; older versions ask for READ_EXTERNAL_STORAGE through the launcher instead. The
 * screen refreshes when it resumes or the permission result arrives.
 */
private fun openAllFilesSettings(
    context: Context,
    onShowMessage: (String) -> Unit,
    mediaPermissionsLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        mediaPermissionsLauncher.launch(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE))
        return
    }
    val appPage = Intent(
        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
        Uri.parse("package:${context.packageName}"),
    )
    val opened = runCatching { context.startActivity(appPage) }.isSuccess ||
        runCatching { context.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)) }.isSuccess
    if (!opened) {
        onShowMessage("无法打开系统设置，请手动授予「所有文件访问权限」")
    }
}
