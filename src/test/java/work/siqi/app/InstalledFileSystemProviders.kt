package work.siqi.app

import java.nio.file.spi.FileSystemProvider
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Loads the JVM's installed file-system providers once, outside Robolectric's sandbox, before the
 * first test (surefire's `listener`). Robolectric's first font copy lists them from inside the
 * sandbox, where MINA SSHD's SftpFileSystemProvider (sshd-sftp, for the SSH stand-in) would load its
 * security registrars through the sandbox's class loader and fail, leaving the native runtime half
 * loaded. The JDK keeps the list once it is loaded.
 */
class InstalledFileSystemProviders : RunListener() {
    override fun testRunStarted(description: Description?) {
        FileSystemProvider.installedProviders()
    }
}
