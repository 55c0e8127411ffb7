/*
 * SSH connection states, each carrying a Chinese label for display.
 */
package work.siqi.app.core

enum class SshConnectionState(val displayName: String) {
    DISCONNECTED("未连接"),
    CONNECTING("连接中"),
    CONNECTED("已连接"),
    ERROR("连接异常"),
}
