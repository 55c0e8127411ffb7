/*
 * Describes each root operation that needs explicit user confirmation before it runs, carrying a
 * dialog title, an explanatory message and a preview of the command. Each subtype builds these
 * texts from its own fields when constructed, so they stay fixed for the life of the action.
 */
package work.siqi.app.ui.root

import work.siqi.app.core.root.BootReceiverInfo
import work.siqi.app.core.root.ManagedPackageInfo

/**
 * 待用户显式确认的危险操作类型。
 */
sealed interface PendingRootAction {
    val title: String
    val message: String

    val commandPreview: String

    data class SaveHosts(
        val content: String,
        val targetPath: String,
    ) : PendingRootAction {
        override val title: String = "确认覆盖系统 Hosts"
        override val message: String =
            "将挂载读写、先备份原文件后再写入 $targetPath，若写入失败将自动尝试回滚。"
        /**
         * The line count comes from content.lines(), so an empty string still reports 1 line and a
         * trailing newline adds one more.
         */
        override val commandPreview: String =
            "backup -> write $targetPath (${content.lines().size} 行)"
    }

    data class TogglePackage(
        val pkg: ManagedPackageInfo,
        val enable: Boolean,
    ) : PendingRootAction {
        override val title: String = if (enable) {
            "确认解冻应用"
        } else {
            "确认冻结应用"
        }
        override val message: String = if (enable) {
            "即将以 Root 权限解冻应用「${pkg.appLabel}」（${pkg.packageName}）。"
        } else {
            "冻结系统应用可能导致依赖组件异常，确认冻结「${pkg.appLabel}」（${pkg.packageName}）？"
        }
        /**
         * Freezing disables the package only for user 0 via disable-user, while unfreezing uses
         * plain pm enable with no user argument.
         */
        override val commandPreview: String =
            if (enable) "pm enable ${pkg.packageName}"
            else "pm disable-user --user 0 ${pkg.packageName}"
    }

    data class ToggleBootReceiver(
        val receiver: BootReceiverInfo,
        val enable: Boolean,
    ) : PendingRootAction {
        override val title: String = if (enable) {
            "确认恢复自启组件"
        } else {
            "确认禁用自启组件"
        }
        override val message: String =
            "将通过 pm ${if (enable) "enable" else "disable"} 修改开机自启广播接收器 " +
                "${receiver.componentFullName}。"
        override val commandPreview: String =
            "pm ${if (enable) "enable" else "disable"} ${receiver.componentFullName}"
    }

    /**
     * Unlike the other cases, the message is supplied by the caller instead of being built here.
     */
    data class ShellCommand(
        val command: String,
        override val message: String,
    ) : PendingRootAction {
        override val title: String = "确认执行非白名单 Root 命令"
        override val commandPreview: String = command
    }
}
