/*
 * Case conversions offered by transformCase, each carrying a display label.
 */
package work.siqi.app.core.tools

enum class TextCaseMode(val label: String) {
    UPPER("全大写"),
    LOWER("全小写"),
    TITLE("首字母大写"),
    CAMEL("小驼峰 camelCase"),
    SNAKE("下划线 snake_case")
}
