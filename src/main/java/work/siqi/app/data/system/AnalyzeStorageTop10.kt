/*
 * Builds a titled list of the ten largest storage entries by trying four sources in turn and
 * returning at the first that gives a result: a SAF tree the user granted, the shared storage root
 * when broad file access is held, per-package usage from StorageStatsManager when usage access is
 * granted, and finally the app's own directories. Each directory branch measures children through
 * computeDocumentSize or computeLocalDirSize with a depth limit, then sorts by size descending and
 * keeps ten. The returned string names the source that was used.
 */
package work.siqi.app.data.system

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.app.usage.StorageStatsManager
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import work.siqi.app.core.tools.AndroidUiHelper

internal fun SystemInfoCollector.analyzeStorageTop10Body(safTreeUri: Uri?): Pair<String, List<StorageTopEntry>> {
        safTreeUri?.let { treeUri ->
            val root = DocumentFile.fromTreeUri(context, treeUri)
            // A non-null URI whose tree cannot be opened or no longer exists falls through to the
            // next source instead of returning an empty list.
            if (root != null && root.exists()) {
                val entries = root.listFiles().map { child ->
                    val (size, files) = computeDocumentSize(child, maxDepth = 3)
                    StorageTopEntry(
                        name = child.name ?: "未命名",
                        pathOrScope = "SAF · ${root.name ?: "授权目录"}",
                        sizeBytes = size,
                        itemCount = files
                    )
                }.sortedByDescending { it.sizeBytes }.take(10)
                // This branch returns even when the tree has no children, giving an empty list.
                return "SAF 授权目录分析（${root.name ?: "目录"}）" to entries
            }
        }

        // From R onward only all-files access counts here; READ_EXTERNAL_STORAGE is consulted only
        // on older releases.
        val hasLegacyStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        if (hasLegacyStorage) {
            val root = Environment.getExternalStorageDirectory()
            // listFiles returns null for an unreadable directory; orEmpty turns that into empty,
            // so an unreadable or empty root falls through to the app-usage source.
            val children = root.listFiles().orEmpty()
            if (children.isNotEmpty()) {
                val entries = children.map { file ->
                    val (size, files) = computeLocalDirSize(file, maxDepth = 3)
                    StorageTopEntry(
                        name = file.name,
                        pathOrScope = file.absolutePath,
                        sizeBytes = size,
                        itemCount = files
                    )
                }.sortedByDescending { it.sizeBytes }.take(10)
                return "内部存储根目录 Top 10（/storage/emulated/0）" to entries
            }
        }

        if (hasUsageStatsPermission()) {
            val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as? StorageStatsManager
            val packageManager = context.packageManager
            if (storageStatsManager != null) {
                // If listing packages throws, an empty list is used instead of propagating the
                // error.
                val installedApps = runCatching { packageManager.getInstalledApplications(0) }.getOrElse { emptyList() }
                // Packages whose stats cannot be queried are skipped
                val entries = installedApps.mapNotNull { appInfo ->
                    runCatching {
                        // Only the default volume and the current user are queried, so usage on
                        // other volumes or profiles is not counted.
                        val stats = storageStatsManager.queryStatsForPackage(
                            StorageManager.UUID_DEFAULT,
                            appInfo.packageName,
                            android.os.Process.myUserHandle()
                        )
                        StorageTopEntry(
                            name = packageManager.getApplicationLabel(appInfo).toString(),
                            pathOrScope = "应用 ${appInfo.packageName}（缓存 ${AndroidUiHelper.formatByteSize(stats.cacheBytes)}）",
                            sizeBytes = stats.appBytes + stats.dataBytes + stats.cacheBytes,
                            itemCount = 1
                        )
                    }.getOrNull()
                }.sortedByDescending { it.sizeBytes }.take(10)
                // If every query failed or no packages were listed, control moves on to the
                // private-directory fallback.
                if (entries.isNotEmpty()) {
                    return "StorageStatsManager 应用空间 Top 10" to entries
                }
            }
        }

        // Without broader access, fall back to the app's own directories
        val privateRoots = listOfNotNull(
            context.filesDir,
            context.cacheDir,
            context.getExternalFilesDir(null),
            context.externalCacheDir,
            context.getDatabasePath("siqi_work.db").parentFile
        ).distinctBy { it.absolutePath }

        // listOfNotNull drops external directories that are null when shared storage is
        // unavailable, and distinctBy keeps one root per path so nothing is counted twice.
        val privateEntries = privateRoots.flatMap { root ->
            val kids = root.listFiles().orEmpty()
            // An empty or unreadable root becomes one entry for itself, measured to depth 2;
            // otherwise each child is its own entry, so the final ten can mix children of several
            // roots.
            if (kids.isEmpty()) {
                listOf(
                    root.let { file ->
                        val (size, files) = computeLocalDirSize(file, maxDepth = 2)
                        StorageTopEntry(file.name, file.absolutePath, size, files)
                    }
                )
            } else {
                kids.map { file ->
                    val (size, files) = computeLocalDirSize(file, maxDepth = 3)
                    StorageTopEntry(file.name, file.absolutePath, size, files)
                }
            }
        }.sortedByDescending { it.sizeBytes }.take(10)

        // This last branch always returns, even when every root yielded nothing.
        return "应用私有目录 Top 10（无全局存储权限，可授权 SAF 目录分析外部空间）" to privateEntries
    }
