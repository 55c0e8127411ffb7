/*
 * Three SSH screen tabs, each carrying its Chinese display label.
 */
package work.siqi.app.ui.ssh

enum class SshTab(val label: String) {
    HOSTS("主机管理"),
    TERMINAL("远程终端"),
    SFTP("SFTP 浏览")
}
