package work.siqi.app.data.files

import android.net.Uri

/** 持久化的 SAF 目录（[uri] 及其显示名）。 */
data class PersistedSafRoot(
    val uri: Uri,
    val displayName: String,
)
