/*
 * Fields a file listing can sort by, each with a display name.
 */
package work.siqi.app.data.files

/**
 * 排序维度，[label] 为显示名称。
 */
enum class FileSortBy(val label: String) {
    NAME("名称"),
    SIZE("大小"),
    MODIFIED("修改时间"),
}
