/*
 * Sorts a shell command that is about to run with root privileges into one of three decisions, and
 * masks credential values for audit logs. evaluate trims the input, rejects it if empty, then
 * tests the blacklist rules in list order and returns on the first hit. Only when no rule hits
 * does it try the read-only whitelist, and only for commands with no shell composition characters.
 * Everything else needs confirmation. Both lists are fixed at object creation and shared by every
 * call, so calls need no particular order.
 */
package work.siqi.app.core.root

/**
 * Root Shell 专用安全引擎。
 * Root 模块黑名单为硬策略，命中即拒绝，不提供绕过入口。
 */
object RootCommandGuard {

    /**
     * The regex is searched anywhere in the trimmed command with containsMatchIn, so a dangerous
     * fragment hits even after other text; name becomes Blocked.ruleName.
     */
    data class DangerRule(
        val name: String,
        val regex: Regex,
        val reason: String
    )

    /**
     * When several rules match, only the first in this order is reported.
     */
    val dangerousRules: List<DangerRule> = listOf(
        DangerRule(
            name = "RM_RF_ROOT",
            regex = Regex(
                """(?i)\brm\b[^\n;&|]*(?:-(?:[a-z]*r[a-z]*f|[a-z]*f[a-z]*r)|--no-preserve-root)[^\n;&|]*\s+(?:/\*?(?:\s|$)|/system(?:/|\s|$)|/vendor(?:/|\s|$)|/data(?:/|\s|$)|/boot(?:/|\s|$))"""
            ),
            reason = "禁止执行递归强制删除根目录或核心系统分区（rm -rf / 等）"
        ),
        DangerRule(
            name = "MKFS_FORMAT",
            regex = Regex("""(?i)\b(?:mkfs(?:\.[a-z0-9_]+)?|mke2fs|newfs_msdos|make_ext4fs|format)\b"""),
            reason = "禁止执行文件系统格式化命令（mkfs / mke2fs / format）"
        ),
        DangerRule(
            name = "DD_SYSTEM_OR_BLOCK",
            regex = Regex(
                """(?i)\bdd\b[^\n;&|]*\bof\s*=\s*(?:/dev/block/|/dev/sd[a-z]|/dev/mmcblk|/dev/nvme|/system|/vendor|/boot|/recovery)"""
            ),
            reason = "禁止使用 dd 直接写入块设备或系统/引导分区"
        ),
        DangerRule(
            name = "REDIRECT_TO_BLOCK_DEV",
            regex = Regex("""(?i)>\s*/dev/(?:block/|sd[a-z]|mmcblk|nvme)"""),
            reason = "禁止直接重定向覆盖底层块设备"
        ),
        DangerRule(
            name = "FLASH_OR_WIPE",
            regex = Regex("""(?i)\b(?:flash_image|fastboot\s+erase|wipe\s+(?:data|system|all))\b"""),
            reason = "禁止直接刷写或擦除底层分区"
        ),
        DangerRule(
            name = "FORK_BOMB",
            regex = Regex(""":\(\)\s*\{\s*:\s*\|\s*:\s*&\s*\}\s*;?\s*:"""),
            reason = "拦截 Fork 炸弹命令"
        ),
        DangerRule(
            name = "CHMOD_CHOWN_ROOT",
            regex = Regex(
                """(?i)\b(?:chmod|chown)\b[^\n;&|]*-R[^\n;&|]*\s+(?:/\s*$|/\*|/system\b|/data\b)"""
            ),
            reason = "禁止对根目录或核心系统目录递归篡改权限/属主"
        )
    )

    /** 高频只读白名单——允许 Root 下免二次确认的读取类命令前缀。 */
    private val safeReadOnlyPrefixes: List<Regex> = listOf(
        Regex("""^id(\s+.*)?$"""),
        Regex("""^whoami$"""),
        Regex("""^uname(\s+-[a-zA-Z]+)*$"""),
        Regex("""^uptime$"""),
        Regex("""^df(\s+-[a-zA-Z]+)*(\s+[\w/.-]+)?$"""),
        Regex("""^free(\s+-[a-zA-Z]+)?$"""),
        Regex("""^ps(\s+-[a-zA-Z]+)?$"""),
        Regex("""^ls(\s+-[a-zA-Z]+)*(\s+[\w/.-]+)?$"""),
        Regex("""^getprop(\s+[\w.-]+)?$"""),
        Regex("""^cat\s+/(?:proc|sys)/(?!.*\.\.)[\w/.-]+$"""),
        Regex("""^cat\s+/system/etc/hosts$"""),
        Regex("""^pm\s+list\s+packages(\s+-[a-z0-9]+)*$"""),
        Regex("""^dumpsys\s+(?:battery|cpuinfo|meminfo)$""")
    )

    fun evaluate(rawCommand: String): RootCommandPolicyDecision {
        // Trimming lets the ^…$ whitelist patterns accept padded input, e.g. "  whoami\n" becomes
        // "whoami".
        val command = rawCommand.trim()
        if (command.isEmpty()) {
            return RootCommandPolicyDecision.Blocked("EMPTY_COMMAND", "命令不能为空")
        }

        // The blacklist runs first, so a blocked command is never reported as whitelisted; e.g.
        // "rm -rf /" returns Blocked("RM_RF_ROOT", …).
        for (rule in dangerousRules) {
            if (rule.regex.containsMatchIn(command)) {
                return RootCommandPolicyDecision.Blocked(rule.name, rule.reason)
            }
        }

        // 换行同样会在 shell 中分隔多条命令
        val hasShellComposition = command.contains(';') ||
            command.contains('|') ||
            command.contains('&') ||
            command.contains('>') ||
            command.contains('<') ||
            command.contains('`') ||
            command.contains("$(") ||
            command.contains('\n')

        // matches requires the whole command to fit a pattern; e.g. "ls -l /sdcard" gives
        // SafeWhitelist, but "ls /data | grep x" falls through because of '|'.
        if (!hasShellComposition && safeReadOnlyPrefixes.any { it.matches(command) }) {
            return RootCommandPolicyDecision.SafeWhitelist
        }

        // Reached by every non-empty command that hit no rule and was not whitelisted.
        return RootCommandPolicyDecision.RequiresConfirmation(
            reason = "该命令不在只读安全白名单内，请确认命令内容与风险后再以 Root 权限执行"
        )
    }

    /** 审计日志脱敏：遮盖常见凭据参数的值。 */
    private val secretArgRegex = Regex(
        """(?i)((?:password|passwd|pwd|passphrase|token|secret|api[_-]?key)\s*[=:]\s*)(\S+)"""
    )

    /**
     * Masking runs on the full trimmed text before truncation; group 1 keeps the key and separator
     * and the value up to the next whitespace is replaced, e.g. "login password=abc -v" becomes
     * "login password=*** -v".
     */
    fun sanitizeForAuditLog(command: String): String {
        var sanitized = command.trim()
        sanitized = secretArgRegex.replace(sanitized) { match -> "${match.groupValues[1]}***" }
        // Caps the logged text at 500 characters; shorter strings pass unchanged.
        return sanitized.take(500)
    }
}
