/*
 * Bundles every value the files screen shows into one immutable data class, so a change means
 * making a copy rather than editing fields in place.
 */
package work.siqi.app.ui.files

import android.net.Uri
import work.siqi.app.data.files.FileBrowseSource
import work.siqi.app.data.files.FileCategoryFilter
import work.siqi.app.data.files.FileSortBy
import work.siqi.app.data.files.ManagedFileItem
import work.siqi.app.data.files.PersistedSafRoot

/**
 * With no arguments this starts on the app-private source with all categories, sorted by modified
 * time descending, with empty lists, no error and no banner. It keeps rawItems and the filtered
 * items as separate lists, and nothing here keeps them consistent.
 */
data class FilesUiState(
    val source: FileBrowseSource = FileBrowseSource.APP_PRIVATE,
    val filter: FileCategoryFilter = FileCategoryFilter.ALL,
    val sortBy: FileSortBy = FileSortBy.MODIFIED,
    val sortAscending: Boolean = false,
    val searchQuery: String = "",
    val currentLocalPath: String = "",
    val canNavigateUp: Boolean = false,
    val persistedSafRoots: List<PersistedSafRoot> = emptyList(),
    val activeSafRootUri: Uri? = null,
    val safPathStack: List<Pair<Uri, String>> = emptyList(),
    val rawItems: List<ManagedFileItem> = emptyList(),
    val items: List<ManagedFileItem> = emptyList(),
    val isLoading: Boolean = false,
    val needsAllFilesAccess: Boolean = false,
    val needsMediaPermission: Boolean = false,
    val errorMessage: String? = null,
    val workerBanner: ActiveFileWorkerBanner? = null
)
