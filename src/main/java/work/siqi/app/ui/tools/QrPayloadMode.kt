/*
 * Kinds of QR payload, each paired with a display label string.
 */
package work.siqi.app.ui.tools

enum class QrPayloadMode(val label: String) {
    TEXT("文本"),
    URL("链接"),
    WIFI("WiFi 配网"),
}
