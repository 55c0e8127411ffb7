package work.siqi.app.ui.projects

// Maps a list index to the content type of the item at that index
internal fun ProjectItemContentType(
    items: List<ProjectListItem>,
    contentType: (ProjectListItem) -> Any? = ProjectItemDefaultContentType,
): (Int) -> Any? = { idx -> contentType(items[idx]) }
