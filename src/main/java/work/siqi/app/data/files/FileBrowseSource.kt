/*
 * Sources a file overview can browse, each with a display name.
 */
package work.siqi.app.data.files

/**
 * 文件总览的数据来源类型，[label] 为显示名称。
 */
enum class FileBrowseSource(val label: String) {
    MEDIA_STORE("媒体分类"),
    INTERNAL_STORAGE("内部存储"),
    SAF_TREE("SAF 目录"),
    APP_PRIVATE("私有工作区"),
}
