/*
 * The three outcomes of RootCommandGuard.evaluate; a when over this sealed interface must handle
 * Blocked, RequiresConfirmation and SafeWhitelist.
 */
package work.siqi.app.core.root

sealed interface RootCommandPolicyDecision {
    /** 空命令或命中高危黑名单，拒绝执行。 */
    data class Blocked(val ruleName: String, val reason: String) : RootCommandPolicyDecision

    /** 非白名单命令，需要确认后才能执行。 */
    data class RequiresConfirmation(val reason: String) : RootCommandPolicyDecision

    /** 命中只读安全白名单，可免确认直接执行。 */
    data object SafeWhitelist : RootCommandPolicyDecision
}
