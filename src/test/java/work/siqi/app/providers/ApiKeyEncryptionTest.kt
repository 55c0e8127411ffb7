package work.siqi.app.providers

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import work.siqi.app.core.security.AesGcmCrypto
import work.siqi.app.core.security.AndroidKeystoreKeyProvider
import work.siqi.app.core.security.KeystoreCryptoException
import work.siqi.app.core.security.KeystoreHelper
import work.siqi.stubs.AndroidKeyStoreStub

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class ApiKeyEncryptionTest {

    @Test
    fun keysRoundTripSurviveRotationAndTamperingIsRefused() {
        AndroidKeyStoreStub.install()
        val helper = KeystoreHelper(AndroidKeystoreKeyProvider())
        val first = helper.encrypt("  sk-secret-123  ")
        val second = helper.encrypt("sk-secret-123")
        assertTrue(AesGcmCrypto.isEncryptedFormat(first))
        assertFalse(first.contains("sk-secret-123"))
        assertNotEquals(first, second)
        assertEquals("sk-secret-123", helper.decrypt(first))
        assertEquals("", helper.encrypt("   "))

        val rotation = helper.rotateKey(mapOf("p1" to first, "p2" to ""))
        val reEncrypted = rotation.reEncryptedMap.getValue("p1")
        assertEquals("", rotation.reEncryptedMap.getValue("p2"))
        assertEquals("sk-secret-123", helper.decrypt(reEncrypted))
        assertEquals("sk-secret-123", helper.decrypt(first))
        helper.finalizeRotation(rotation.previousAlias)
        assertThrows(KeystoreCryptoException::class.java) { helper.decrypt(first) }

        val parts = reEncrypted.split(":")
        val flipped = (parts.dropLast(1) + ((if (parts[3][0] == 'A') "B" else "A") + parts[3].drop(1))).joinToString(":")
        assertThrows(KeystoreCryptoException::class.java) { helper.decrypt(flipped) }
    }
}
