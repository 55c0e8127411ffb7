/*
 * Stand-in for the remote SSH host the app's SSH terminal, SFTP browser and LAN scan talk to:
 * Apache MINA SSHD on a loopback address with one user and password, a host key generated at
 * start, a real shell (/bin/sh, started in the home folder) and SFTP rooted in the home folder
 * (a temp dir unless given, deleted on close).
 */
package work.siqi.stubs

import java.nio.file.Files
import java.nio.file.Path
import org.apache.sshd.common.config.keys.KeyUtils
import org.apache.sshd.common.digest.BuiltinDigests
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory
import org.apache.sshd.server.SshServer
import org.apache.sshd.server.auth.password.PasswordAuthenticator
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider
import org.apache.sshd.server.shell.ProcessShellFactory
import org.apache.sshd.sftp.server.SftpSubsystemFactory

class SshStubServer(
    val user: String,
    val password: String,
    home: Path? = null,
) : AutoCloseable {
    private val tempHome = home == null
    val home: Path = home ?: Files.createTempDirectory("ssh-home")

    private val server: SshServer = SshServer.setUpDefaultServer()

    /** Starts on [host]:[port] (port 0 picks a free one) and returns the bound port. */
    fun start(host: String = "127.0.0.1", port: Int = 0): Int {
        server.host = host
        server.port = port
        // Not given a file, the provider generates the key in memory (EC, ecdsa-sha2-nistp256).
        server.keyPairProvider = SimpleGeneratorHostKeyProvider()
        server.passwordAuthenticator = PasswordAuthenticator { u, p, _ -> u == user && p == password }
        server.shellFactory = ProcessShellFactory("/bin/sh", "/bin/sh", "-c", "cd '$home' && exec /bin/sh -i")
        server.subsystemFactories = listOf(SftpSubsystemFactory())
        server.fileSystemFactory = VirtualFileSystemFactory(home)
        server.start()
        return server.port
    }

    /** The host key's fingerprint as OpenSSH prints it ("SHA256:<base64 without padding>"). */
    val hostKeyFingerprint: String
        get() = KeyUtils.getFingerPrint(
            BuiltinDigests.sha256,
            server.keyPairProvider.loadKeys(null).first().public,
        )

    override fun close() {
        server.stop(true)
        if (tempHome) home.toFile().deleteRecursively()
    }
}

/** Runs the server until killed: args user password [port] [host]; prints the port and fingerprint. */
fun main(args: Array<String>) {
    val server = SshStubServer(args[0], args[1])
    val port = server.start(args.getOrElse(3) { "127.0.0.1" }, args.getOrElse(2) { "0" }.toInt())
    println("port=$port fingerprint=${server.hostKeyFingerprint} home=${server.home}")
    Thread.currentThread().join()
}
