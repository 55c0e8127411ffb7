package work.siqi.app.ui.projects

// Default per-item content type: none
internal val ProjectItemDefaultContentType: (Any?) -> Any? = { null }
