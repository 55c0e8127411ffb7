/*
 * File categories a listing can filter by, each with a display name.
 */
package work.siqi.app.data.files

/**
 * 按文件类别过滤，[label] 为显示名称。
 */
enum class FileCategoryFilter(val label: String) {
    ALL("全部"),
    IMAGE("图片"),
    VIDEO("视频"),
    AUDIO("音频"),
    DOCUMENT("文档"),
    ARCHIVE("压缩包"),
    APK("APK"),
}
