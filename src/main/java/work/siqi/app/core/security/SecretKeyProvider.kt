/*
 * Stores secret keys by alias. KeystoreHelper gets or creates a key for each versioned alias, asks
 * for a new key when rotating, and deletes aliases it no longer uses.
 */
package work.siqi.app.core.security

import java.io.IOException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import javax.crypto.SecretKey

interface SecretKeyProvider {
    @Throws(IOException::class, KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    fun hasKey(alias: String): Boolean

    fun getOrCreateKey(alias: String): SecretKey

    fun rotateKey(oldAlias: String, newAlias: String): SecretKey

    fun deleteKey(alias: String)
}
