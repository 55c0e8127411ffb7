package work.siqi.app.root

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import work.siqi.app.core.root.RootCommandGuard
import work.siqi.app.core.root.RootCommandPolicyDecision

class RootCommandGuardTest {

    private fun rule(command: String) = (RootCommandGuard.evaluate(command) as? RootCommandPolicyDecision.Blocked)?.ruleName

    @Test
    fun blacklistWinsAndFirstRuleIsReported() {
        assertEquals("EMPTY_COMMAND", rule("   "))
        assertEquals("RM_RF_ROOT", rule("rm -rf /"))
        assertEquals("RM_RF_ROOT", rule("ls; rm -fr /system/app"))
        assertEquals("MKFS_FORMAT", rule("mkfs.ext4 /dev/block/sda1"))
        assertEquals("DD_SYSTEM_OR_BLOCK", rule("dd if=/sdcard/x.img of=/dev/block/by-name/boot"))
        assertEquals("REDIRECT_TO_BLOCK_DEV", rule("cat x > /dev/block/mmcblk0"))
        assertEquals("FORK_BOMB", rule(":(){ :|:& };:"))
        assertEquals("CHMOD_CHOWN_ROOT", rule("chmod -R 777 /system"))
    }

    @Test
    fun whitelistOnlyForPlainReadOnlyCommands() {
        assertEquals(RootCommandPolicyDecision.SafeWhitelist, RootCommandGuard.evaluate("  id\n"))
        assertEquals(RootCommandPolicyDecision.SafeWhitelist, RootCommandGuard.evaluate("ls -l /sdcard"))
        assertTrue(RootCommandGuard.evaluate("ls /data/local | grep x") is RootCommandPolicyDecision.RequiresConfirmation)
        assertTrue(RootCommandGuard.evaluate("id && reboot") is RootCommandPolicyDecision.RequiresConfirmation)
        assertTrue(RootCommandGuard.evaluate("rm -rf /sdcard/Download/tmp") is RootCommandPolicyDecision.RequiresConfirmation)
        assertTrue(RootCommandGuard.evaluate("pm disable-user --user 0 com.example") is RootCommandPolicyDecision.RequiresConfirmation)
    }

    @Test
    fun auditTextMasksSecretsAndIsCapped() {
        assertEquals("login password=*** -v token: ***", RootCommandGuard.sanitizeForAuditLog(" login password=abc -v token: xyz "))
        assertEquals(500, RootCommandGuard.sanitizeForAuditLog("echo " + "a".repeat(600)).length)
    }
}
