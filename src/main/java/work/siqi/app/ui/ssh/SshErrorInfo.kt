/*
 * Content of the SSH failure card: a title, the raw message, a "heading|body" detail and a
 * recovery suggestion, derived from the reason text JschSshManager reports.
 */
package work.siqi.app.ui.ssh

data class SshErrorInfo(
    val title: String,
    val message: String,
    val detail: String,
    val recoverySuggestion: String,
) {
    companion object {
        private const val TITLE = "SSH 连接失败"

        /**
         * The manager's reasons read "heading：body", so the first full-width colon becomes the
         * "|" that the card splits on; a reason without one gets the generic title as heading.
         */
        fun fromReason(reason: String): SshErrorInfo = SshErrorInfo(
            title = TITLE,
            message = reason,
            detail = if (reason.contains('：')) reason.replaceFirst('：', '|') else "$TITLE|$reason",
            recoverySuggestion = when {
                reason.contains("指纹") -> "若确认远端主机已重装，请先清除该主机的已存指纹，再重新连接并核对新指纹"
                reason.contains("认证失败") -> "检查用户名、密码或私钥路径，编辑主机后重新保存"
                reason.contains("超时") -> "确认目标主机在线、端口填写正确且当前网络可达"
                reason.contains("不可达") || reason.contains("拒绝") -> "确认目标主机已启动 sshd 服务且端口未被防火墙拦截"
                else -> "检查主机配置与网络状态后重试"
            },
        )
    }
}
