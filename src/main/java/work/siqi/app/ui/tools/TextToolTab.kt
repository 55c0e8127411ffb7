/*
 * Tabs of the text tool screen, each carrying a display label string.
 */
package work.siqi.app.ui.tools

enum class TextToolTab(val label: String) {
    CASE("大小写"),
    DEDUP("去重行"),
    JSON("JSON 格式化"),
    BASE64("Base64"),
    URL("URL 编解码"),
    TIMESTAMP("时间戳"),
}
