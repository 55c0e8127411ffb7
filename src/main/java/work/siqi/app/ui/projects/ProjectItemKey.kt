package work.siqi.app.ui.projects

// Maps a list index to the key of the item at that index
internal fun ProjectItemKey(
    items: List<ProjectListItem>,
    key: (ProjectListItem) -> Any,
): (Int) -> Any = { idx -> key(items[idx]) }
