/*
 * Lists Wi-Fi security types, each with a code and display label.
 */
package work.siqi.app.core.tools

/** Wi-Fi 安全类型 */
enum class WifiSecurityType(val code: String, val label: String) {
    WPA("WPA", "WPA / WPA2 / WPA3"),
    WEP("WEP", "WEP"),
    NONE("nopass", "无密码（开放网络）")
}
