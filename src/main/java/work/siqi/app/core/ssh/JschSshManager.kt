/*
 * Keeps one long-lived interactive SSH shell for the whole app and adds one-shot exec commands and
 * SFTP transfers through JSch. Every host is pinned to a SHA-256 host-key fingerprint. When no
 * fingerprint is known yet, connectInteractiveShell only probes the server and returns a
 * challenge; the caller confirms it and calls again with that fingerprint as the override, which
 * connects, persists it and starts a reader coroutine that feeds cleaned output into
 * terminalOutput. sendLine and sendControlByte write into the shared shell stream, and the SFTP
 * methods open short-lived channels on that same session, so they need a connected shell first.
 * executeCommand builds its own separate session instead, and disconnect tears down all shared
 * state before every new shell connect.
 */
package work.siqi.app.core.ssh

import android.content.Context
import android.net.Uri
import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.ChannelShell
import com.jcraft.jsch.HostKey
import com.jcraft.jsch.HostKeyRepository
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import com.jcraft.jsch.UserInfo
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Base64
import java.util.Vector
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import work.siqi.app.core.AppError
import work.siqi.app.core.AppResult
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.SshClient
import work.siqi.app.core.SshCommandOutput
import work.siqi.app.core.SshConnectionState
import work.siqi.app.core.SshHostConfig
import work.siqi.app.domain.model.SshAuthType
import work.siqi.app.domain.model.SshHostRecord
import work.siqi.app.domain.repository.SshHostRepository

/**
 * As a singleton it holds at most one active shell connection, and every caller shares the
 * volatile fields below.
 */
@Singleton
class JschSshManager @Inject constructor(
    @ApplicationContext private val appContext: Context,
    private val sshHostRepository: SshHostRepository,
    private val dispatchers: DispatcherProvider,
) : SshClient {

  /**
   * SupervisorJob keeps a failing reader coroutine from cancelling the scope; the scope itself is
   * never cancelled here, so readers stop only through readerJob.cancel in disconnect.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  private val _connectionState = MutableStateFlow(SshConnectionState.DISCONNECTED)
  val connectionState: StateFlow<SshConnectionState> = _connectionState.asStateFlow()

  private val _connectedHost = MutableStateFlow<SshHostRecord?>(null)
  val connectedHost: StateFlow<SshHostRecord?> = _connectedHost.asStateFlow()

  /**
   * There is no replay, so chunks emitted while nobody collects are lost; with a slow collector,
   * tryEmit fails and drops a chunk once 256 chunks are waiting.
   */
  private val _terminalOutput = MutableSharedFlow<String>(extraBufferCapacity = 256)
  val terminalOutput: SharedFlow<String> = _terminalOutput.asSharedFlow()

  /**
   * These four form one connection set: they are assigned together only after a successful shell
   * connect and cleared together in disconnect, and they are read from other IO threads.
   */
  @Volatile private var activeSession: Session? = null
  @Volatile private var activeShellChannel: ChannelShell? = null
  @Volatile private var shellOutputStream: OutputStream? = null
  @Volatile private var readerJob: Job? = null

  /**
   * This goes through connectInteractiveShell, so a successful test replaces any current shell and
   * leaves the new one connected; a blank stored fingerprint turns into an Unauthorized error that
   * carries the probed fingerprint.
   */
  override suspend fun testConnection(config: SshHostConfig): AppResult<SshConnectionState> {
    val host = sshHostRepository.getHost(config.id)
      ?: return AppResult.Error(AppError.Validation("未找到主机配置：${config.label}"))
    val trustedFingerprint = host.hostFingerprint.ifBlank { null }
    return when (val outcome = connectInteractiveShell(host, trustedFingerprint)) {
      is SshConnectOutcome.Connected -> AppResult.Success(SshConnectionState.CONNECTED)
      is SshConnectOutcome.FingerprintConfirmationRequired -> AppResult.Error(
        AppError.Unauthorized("首次连接需确认主机指纹：${outcome.challenge.fingerprintSha256}"),
      )
      is SshConnectOutcome.Failed -> AppResult.Error(AppError.Network(outcome.reason))
    }
  }

  /**
   * This uses a fresh session per call, independent of the interactive shell, and it never probes,
   * so it demands an already stored fingerprint.
   */
  override suspend fun executeCommand(config: SshHostConfig, command: String): AppResult<SshCommandOutput> =
    withContext(dispatchers.io) {
      val host = sshHostRepository.getHost(config.id)
        ?: return@withContext AppResult.Error(AppError.Validation("未找到主机配置：${config.label}"))
      if (host.hostFingerprint.isBlank()) {
        return@withContext AppResult.Error(
          AppError.Unauthorized("请先完成首次主机指纹确认后再执行远端命令"),
        )
      }
      var session: Session? = null
      var channel: ChannelExec? = null
      return@withContext try {
        session = createConfiguredSession(host, host.hostFingerprint)
        session.connect(CONNECT_TIMEOUT_MS)
        channel = session.openChannel("exec") as ChannelExec
        channel.setCommand(command)
        val out = ByteArrayOutputStream()
        val err = ByteArrayOutputStream()
        channel.outputStream = out
        channel.setErrStream(err)
        channel.connect(CONNECT_TIMEOUT_MS)
        // Polls every 50 ms until the remote side closes the channel or 20 s pass; if the deadline
        // comes first, the result holds whatever output has arrived and the exit status JSch
        // reports before the remote exits.
        val deadline = System.currentTimeMillis() + EXEC_TIMEOUT_MS
        while (!channel.isClosed && System.currentTimeMillis() < deadline) {
          Thread.sleep(50)
        }
        AppResult.Success(
          SshCommandOutput(
            exitCode = channel.exitStatus,
            stdout = out.toString(StandardCharsets.UTF_8.name()),
            stderr = err.toString(StandardCharsets.UTF_8.name()),
          ),
        )
      } catch (t: Throwable) {
        // Any throwable is turned into a user-facing message by mapSshError, and the original is
        // kept as the cause.
        AppResult.Error(
          AppError.Network(mapSshError(t, host.host, host.port), t),
        )
      } finally {
        // The channel and session are disconnected on success too, so each call leaves nothing
        // open.
        runCatching { channel?.disconnect() }
        runCatching { session?.disconnect() }
      }
    }

  /**
   * Works in two phases: without a trusted fingerprint it only probes and returns
   * FingerprintConfirmationRequired; with one it authenticates, opens a PTY shell and becomes the
   * active connection.
   */
  suspend fun connectInteractiveShell(
    host: SshHostRecord,
    trustFingerprintOverride: String? = null,
  ): SshConnectOutcome = withContext(dispatchers.io) {
    // The old reader, channel and session are torn down before the state moves to CONNECTING, so
    // any failure below leaves no connection at all.
    disconnect()
    _connectionState.value = SshConnectionState.CONNECTING
    // A non-blank override wins over the stored value; for example, an override of "" with a
    // stored "SHA256:abc" uses "SHA256:abc", and no override with nothing stored yields null.
    val trustedFp = trustFingerprintOverride?.takeIf { it.isNotBlank() }
      ?: host.hostFingerprint.takeIf { it.isNotBlank() }

    // Nothing is authenticated here, so the state returns to DISCONNECTED; the caller must show
    // the challenge and call again with its fingerprint as the override.
    if (trustedFp == null) {
      return@withContext when (val probe = probeHostFingerprint(host)) {
        is AppResult.Success -> {
          _connectionState.value = SshConnectionState.DISCONNECTED
          SshConnectOutcome.FingerprintConfirmationRequired(host, probe.data)
        }
        is AppResult.Error -> {
          _connectionState.value = SshConnectionState.ERROR
          SshConnectOutcome.Failed(probe.error.message)
        }
        // probeHostFingerprint only returns Success or Error, so this branch exists just to make
        // the when exhaustive.
        AppResult.Loading -> {
          _connectionState.value = SshConnectionState.ERROR
          SshConnectOutcome.Failed("主机指纹探测未完成")
        }
      }
    }

    try {
      val session = createConfiguredSession(host, trustedFp)
      session.connect(CONNECT_TIMEOUT_MS)
      val channel = session.openChannel("shell") as ChannelShell
      // The remote side formats its output for an xterm of 80 columns by 24 rows; 640 by 480 is
      // the size given in pixels.
      channel.setPty(true)
      channel.setPtyType("xterm")
      channel.setPtySize(80, 24, 640, 480)
      // Both streams are taken before channel.connect, so the shell's first output, such as a
      // login banner, already lands in the pipe.
      val inputStream = channel.inputStream
      val outputStream = channel.outputStream
      channel.connect(CONNECT_TIMEOUT_MS)

      // These are assigned only after the channel connects, so sendLine and the SFTP methods never
      // see a half-open connection.
      activeSession = session
      activeShellChannel = channel
      shellOutputStream = outputStream
      // A fingerprint is persisted only on first confirmation; an already stored value is left
      // untouched here.
      if (host.hostFingerprint.isBlank()) {
        sshHostRepository.updateHostFingerprint(host.id, trustedFp)
      }
      val connectedAt = System.currentTimeMillis()
      sshHostRepository.updateLastConnected(host.id, connectedAt)
      // The published record is built from the values just written instead of re-reading the
      // repository.
      val connectedRecord = host.copy(hostFingerprint = trustedFp, lastConnectedAt = connectedAt)
      _connectedHost.value = connectedRecord
      _connectionState.value = SshConnectionState.CONNECTED
      _terminalOutput.tryEmit("已连接 ${host.username}@${host.host}:${host.port}（指纹：$trustedFp）\n")

      // 后台持续读取远端 shell 输出并推送到终端流
      readerJob = scope.launch {
        val reader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
        val buffer = CharArray(4096)
        var pending = ""
        try {
          while (isActive && channel.isConnected && session.isConnected) {
            val read = reader.read(buffer)
            if (read < 0) break
            if (read > 0) {
              // Decoding keeps its state across reads, and a trailing incomplete escape sequence
              // is held back until the next chunk before stripping and emitting.
              val text = pending + String(buffer, 0, read)
              val cut = incompleteEscapeTailStart(text)
              pending = text.substring(cut)
              val ready = text.substring(0, cut)
              if (ready.isNotEmpty()) {
                _terminalOutput.tryEmit(stripAnsiControlNoise(ready))
              }
            }
          }
        } catch (ignored: Exception) {
          // 连接关闭时读取结束
        }
        // A shell that ends on its own releases the shared connection state.
        if (isActive && activeShellChannel === channel) {
          disconnect()
        }
      }
      SshConnectOutcome.Connected(connectedRecord, trustedFp)
    } catch (t: Throwable) {
      // disconnect clears any fields that were already assigned and sets DISCONNECTED, so ERROR
      // must be set after it.
      disconnect()
      _connectionState.value = SshConnectionState.ERROR
      SshConnectOutcome.Failed(mapSshError(t, host.host, host.port))
    }
  }

  /**
   * Appends a single "\n" and writes into the shell's stdin; it fails unless a shell connection is
   * active.
   */
  suspend fun sendLine(command: String): AppResult<Unit> = withContext(dispatchers.io) {
    val stream = shellOutputStream
      ?: return@withContext AppResult.Error(AppError.Network("当前未建立 SSH 终端连接"))
    try {
      stream.write((command + "\n").toByteArray(StandardCharsets.UTF_8))
      stream.flush()
      AppResult.Success(Unit)
    } catch (t: Exception) {
      AppResult.Error(AppError.Network("发送命令失败：${t.message}", t))
    }
  }

  suspend fun sendControlByte(byteValue: Int): AppResult<Unit> = withContext(dispatchers.io) {
    val stream = shellOutputStream
      ?: return@withContext AppResult.Error(AppError.Network("当前未建立 SSH 终端连接"))
    try {
      // Only the low 8 bits are sent, so CTRL_C_BYTE 3 goes out as 0x03 and a value of 265 goes
      // out as 9, the same as TAB_BYTE.
      stream.write(byteValue and 0xFF)
      stream.flush()
      AppResult.Success(Unit)
    } catch (t: Exception) {
      AppResult.Error(AppError.Network("发送控制键失败：${t.message}", t))
    }
  }

  /** 基于当前已连接会话列出远端目录。 */
  suspend fun listSftpDirectory(remotePath: String): AppResult<Pair<String, List<SftpRemoteEntry>>> =
    withContext(dispatchers.io) {
      // This reuses the live shell session; each call opens its own SFTP channel and closes it in
      // finally, which leaves the shell channel untouched.
      val session = activeSession?.takeIf { it.isConnected }
        ?: return@withContext AppResult.Error(AppError.Network("请先连接到 SSH 主机后再浏览 SFTP 文件"))
      var sftp: ChannelSftp? = null
      try {
        sftp = session.openChannel("sftp") as ChannelSftp
        sftp.connect(CONNECT_TIMEOUT_MS)
        // A blank path falls back to the remote home directory; cd followed by pwd yields the
        // absolute directory that is returned as the first element of the pair.
        val normalized = remotePath.trim().ifBlank { sftp.home }
        sftp.cd(normalized)
        val cwd = sftp.pwd()
        @Suppress("UNCHECKED_CAST")
        val raw = sftp.ls(cwd) as Vector<ChannelSftp.LsEntry>
        val entries = raw
          .filterNotNull()
          .filter { it.filename != null && it.filename != "." && it.filename != ".." }
          .map { entry ->
            val attrs = entry.attrs
            // Avoids a double slash at the root: cwd "/" with "etc" gives "/etc", and cwd
            // "/home/u" gives "/home/u/etc".
            val path = if (cwd == "/") "/${entry.filename}" else "$cwd/${entry.filename}"
            SftpRemoteEntry(
              name = entry.filename,
              fullPath = path,
              isDirectory = attrs.isDir,
              sizeBytes = attrs.size,
              permissions = attrs.permissionsString.orEmpty(),
              modifiedEpochSec = attrs.mTime.toLong(),
            )
          }
          .sortedWith(compareByDescending<SftpRemoteEntry> { it.isDirectory }.thenBy { it.name })
        AppResult.Success(cwd to entries)
      } catch (e: SftpException) {
        AppResult.Error(
          AppError.Storage("SFTP 目录读取失败（id=${e.id}）：${e.message}", e),
        )
      } catch (t: Exception) {
        AppResult.Error(AppError.Network("SFTP 连接异常：${t.message}", t))
      } finally {
        runCatching { sftp?.disconnect() }
      }
    }

  suspend fun downloadSftpFile(remoteFilePath: String, fileName: String): AppResult<File> =
    withContext(dispatchers.io) {
      val session = activeSession?.takeIf { it.isConnected }
        ?: return@withContext AppResult.Error(AppError.Network("请先连接 SSH 主机"))
      var sftp: ChannelSftp? = null
      try {
        sftp = session.openChannel("sftp") as ChannelSftp
        sftp.connect(CONNECT_TIMEOUT_MS)
        // Downloads go to app-private storage, and because FileOutputStream truncates, a second
        // download with the same name replaces the first.
        val targetDir = File(appContext.filesDir, "sftp_downloads").apply { mkdirs() }
        // Each of / \ : * ? " < > | becomes "_", so "a/b:c.txt" turns into "a_b_c.txt"; only a
        // blank name falls back to "download.bin".
        val safeName = fileName.replace(Regex("[/\\\\:*?\"<>|]"), "_").ifBlank { "download.bin" }
        val localFile = File(targetDir, safeName)
        // use closes the local stream even when sftp.get throws.
        FileOutputStream(localFile).use { fos -> sftp.get(remoteFilePath, fos) }
        AppResult.Success(localFile)
      } catch (e: SftpException) {
        AppResult.Error(AppError.Storage("SFTP 下载失败（id=${e.id}）：${e.message}", e))
      } catch (t: Exception) {
        AppResult.Error(AppError.Network("SFTP 下载异常：${t.message}", t))
      } finally {
        runCatching { sftp?.disconnect() }
      }
    }

  /** 从设备本地选择的文件上传到远端目录，远端文件名取 targetFileName。 */
  suspend fun uploadSftpFile(
    localUri: Uri,
    remoteDir: String,
    targetFileName: String,
  ): AppResult<String> = withContext(dispatchers.io) {
    val session = activeSession?.takeIf { it.isConnected }
      ?: return@withContext AppResult.Error(AppError.Network("请先连接 SSH 主机"))
    var sftp: ChannelSftp? = null
    try {
      // A null stream from the resolver returns early, before any SFTP channel is opened.
      val input = appContext.contentResolver.openInputStream(localUri)
        ?: return@withContext AppResult.Error(AppError.Storage("无法读取选中的本地文件"))
      val channel = try {
        val c = session.openChannel("sftp") as ChannelSftp
        sftp = c
        c.connect(CONNECT_TIMEOUT_MS)
        c
      } catch (t: Throwable) {
        runCatching { input.close() }
        throw t
      }
      // Only slashes are replaced, which keeps the file inside remoteDir; for example "../x"
      // becomes ".._x".
      val safeName = targetFileName.replace(Regex("[/\\\\]"), "_").ifBlank { "upload.bin" }
      // Joins with exactly one slash: "/tmp/" or "/tmp" with "a.txt" both give "/tmp/a.txt";
      // OVERWRITE replaces an existing remote file.
      val remotePath = if (remoteDir.endsWith("/")) {
        "$remoteDir$safeName"
      } else {
        "$remoteDir/$safeName"
      }
      input.use { ins -> channel.put(ins, remotePath, ChannelSftp.OVERWRITE) }
      AppResult.Success(remotePath)
    } catch (e: SftpException) {
      AppResult.Error(AppError.Storage("SFTP 上传失败（id=${e.id}）：${e.message}", e))
    } catch (t: Exception) {
      AppResult.Error(AppError.Network("SFTP 上传异常：${t.message}", t))
    } finally {
      runCatching { sftp?.disconnect() }
    }
  }

  /**
   * Tear-down order is reader, then stream, then channel, then session, and each step is wrapped
   * so one failure cannot skip the rest; with nothing connected, it only resets the two flows.
   */
  fun disconnect() {
    readerJob?.cancel()
    readerJob = null
    runCatching { shellOutputStream?.close() }
    shellOutputStream = null
    runCatching { activeShellChannel?.disconnect() }
    activeShellChannel = null
    runCatching { activeSession?.disconnect() }
    activeSession = null
    _connectedHost.value = null
    _connectionState.value = SshConnectionState.DISCONNECTED
  }

  /**
   * Uses a throwaway JSch whose host-key repository records the server key and answers
   * NOT_INCLUDED; with strict checking JSch then refuses the host after key exchange and before
   * authentication, so the captured fingerprint, not the connection, is the result.
   */
  private suspend fun probeHostFingerprint(host: SshHostRecord): AppResult<SshHostFingerprintChallenge> {
    // These are written from inside the check callback below and read after connect returns or
    // throws.
    var keyType = ""
    var fingerprint = ""
    var session: Session? = null
    return try {
      val jsch = JSch()
      // 只记录远端公钥指纹，不信任该主机，连接随后会被拒绝
      jsch.hostKeyRepository = object : HostKeyRepository {
        override fun check(hostName: String?, key: ByteArray?): Int {
          if (key != null) {
            fingerprint = computeSha256Fingerprint(key)
            // The key type comes from parsing the key; it stays "" if parsing fails, while the
            // fingerprint is still kept.
            keyType = runCatching { HostKey(hostName, key).type }.getOrDefault("")
          }
          return HostKeyRepository.NOT_INCLUDED
        }

        override fun add(hostkey: HostKey?, ui: UserInfo?) {}

        override fun remove(hostName: String?, type: String?) {}

        override fun remove(hostName: String?, type: String?, key: ByteArray?) {}

        override fun getKnownHostsRepositoryID(): String = "probe:${host.host}"

        override fun getHostKey(): Array<HostKey> = emptyArray()

        override fun getHostKey(hostName: String?, type: String?): Array<HostKey> = emptyArray()
      }
      session = jsch.getSession(host.username, host.host, host.port)
      val config = java.util.Properties().apply {
        // No credentials are set, and "yes" makes the session abort at the host-key check.
        put("StrictHostKeyChecking", "yes")
      }
      session.setConfig(config)
      session.connect(CONNECT_TIMEOUT_MS)
      if (fingerprint.isNotBlank()) {
        AppResult.Success(
          SshHostFingerprintChallenge(
            hostId = host.id,
            host = host.host,
            port = host.port,
            keyType = keyType,
            fingerprintSha256 = fingerprint,
          ),
        )
      } else {
        AppResult.Error(AppError.Network("未能获取到远端主机公钥指纹"))
      }
    } catch (t: Throwable) {
      // This is the usual path: connect throws after the key was seen, which counts as success;
      // only when no key arrived, such as on DNS failure, refusal or timeout, is the mapped error
      // returned.
      if (fingerprint.isNotBlank()) {
        AppResult.Success(
          SshHostFingerprintChallenge(
            hostId = host.id,
            host = host.host,
            port = host.port,
            keyType = keyType,
            fingerprintSha256 = fingerprint,
          ),
        )
      } else {
        AppResult.Error(AppError.Network(mapSshError(t, host.host, host.port), t))
      }
    } finally {
      runCatching { session?.disconnect() }
    }
  }

  /**
   * Returns an unconnected session, and the caller connects it; decrypted secrets are fetched from
   * the repository on every call.
   */
  private suspend fun createConfiguredSession(
    host: SshHostRecord,
    trustedFingerprint: String,
  ): Session {
    val jsch = JSch()
    // With PRIVATE_KEY but a blank path, no identity is added, and authentication relies on the
    // other listed methods.
    if (host.authType == SshAuthType.PRIVATE_KEY && host.privateKeyPath.isNotBlank()) {
      val passphrase = sshHostRepository.getDecryptedPassphrase(host.id)
      val keyBytes = readPrivateKeyBytes(host.privateKeyPath)
      jsch.addIdentity(
        host.id,
        keyBytes,
        null,
        passphrase?.takeIf { it.isNotEmpty() }?.toByteArray(StandardCharsets.UTF_8),
      )
    }

    // 仅接受与已确认指纹一致的主机公钥
    jsch.hostKeyRepository = object : HostKeyRepository {
      // The pin is an exact string match on the computed fingerprint; any mismatch answers
      // CHANGED, which strict checking rejects and mapSshError reports as a host-key change. The
      // add and remove methods do nothing, so no known_hosts store is written.
      override fun check(hostName: String?, key: ByteArray?): Int =
        if (key != null && computeSha256Fingerprint(key) == trustedFingerprint) {
          HostKeyRepository.OK
        } else {
          HostKeyRepository.CHANGED
        }

      override fun add(hostkey: HostKey?, ui: UserInfo?) {}

      override fun remove(hostName: String?, type: String?) {}

      override fun remove(hostName: String?, type: String?, key: ByteArray?) {}

      override fun getKnownHostsRepositoryID(): String = "trusted-fingerprint"

      override fun getHostKey(): Array<HostKey> = emptyArray()

      override fun getHostKey(hostName: String?, type: String?): Array<HostKey> = emptyArray()
    }
    val session = jsch.getSession(host.username, host.host, host.port)

    // An empty stored password is not set on the session.
    if (host.authType == SshAuthType.PASSWORD) {
      val pwd = sshHostRepository.getDecryptedPassword(host.id)
      if (!pwd.isNullOrEmpty()) {
        session.setPassword(pwd)
      }
    }

    val config = java.util.Properties().apply {
      put("StrictHostKeyChecking", "yes")
      // The chosen auth type is tried first, and the other two methods follow as fallbacks.
      put(
        "PreferredAuthentications",
        if (host.authType == SshAuthType.PRIVATE_KEY) {
          "publickey,keyboard-interactive,password"
        } else {
          "password,keyboard-interactive,publickey"
        },
      )
    }
    session.setConfig(config)
    // This socket timeout of 15 s applies to the connected session, separately from the 10 s given
    // to each connect call.
    session.setTimeout(SOCKET_TIMEOUT_MS)
    return session
  }

  private fun readPrivateKeyBytes(pathOrUri: String): ByteArray {
    if (pathOrUri.startsWith("content://")) {
      val uri = Uri.parse(pathOrUri)
      return appContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: error("无法读取所选私钥文件 URI")
    }
    val file = File(pathOrUri)
    if (!file.exists() || !file.canRead()) {
      error("私钥文件不存在或不可读：$pathOrUri")
    }
    return file.readBytes()
  }

  /**
   * The first matching rule wins, so order matters: a JSchException whose message holds "Auth
   * fail" gets the authentication text, not the generic JSch one; causes are checked because JSch
   * often wraps socket exceptions.
   */
  private fun mapSshError(t: Throwable, host: String, port: Int): String {
    val msg = t.message.orEmpty()
    return when {
      msg.contains("HostKey has been changed", ignoreCase = true) ||
        msg.contains("reject HostKey", ignoreCase = true) ->
        "安全阻断：远端主机 $host:$port 公钥指纹与已存记录不一致，可能存在中间人攻击；" +
          "若确认主机已重装，请先清除旧指纹后重试"
      msg.contains("Auth fail", ignoreCase = true) ||
        msg.contains("Auth cancel", ignoreCase = true) ||
        msg.contains("USERAUTH fail", ignoreCase = true) ->
        "SSH 认证失败：用户名、密码或私钥不正确（主机 $host:$port）"
      t is SocketTimeoutException ||
        t.cause is SocketTimeoutException ||
        msg.contains("timeout", ignoreCase = true) ||
        msg.contains("timed out", ignoreCase = true) ->
        "SSH 连接超时（10秒）：目标主机 $host:$port 未响应"
      t is UnknownHostException ||
        t.cause is UnknownHostException ->
        "主机不可达：无法解析主机名「$host」，请检查网络或拼写"
      t is ConnectException ||
        t.cause is ConnectException ||
        t is NoRouteToHostException ||
        t.cause is NoRouteToHostException ||
        msg.contains("ECONNREFUSED", ignoreCase = true) ||
        msg.contains("Connection refused", ignoreCase = true) ->
        "主机不可达或端口被拒绝：$host:$port 未开启 SSH 服务或被防火墙拦截"
      // Any other JSchException passes its raw message through.
      t is JSchException -> "SSH 连接失败：$msg"
      else -> "SSH 异常：${msg.ifBlank { t.javaClass.simpleName }}"
    }
  }

  companion object {
    /**
     * Used for both session.connect and channel.connect, so one full connect can take up to 10 s
     * per step.
     */
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val SOCKET_TIMEOUT_MS = 15_000
    private const val EXEC_TIMEOUT_MS = 20_000L
    /**
     * ASCII TAB, ETX and EOT, meant for sendControlByte so the remote shell sees Tab, Ctrl-C and
     * Ctrl-D.
     */
    const val TAB_BYTE = 9
    const val CTRL_C_BYTE = 3
    const val CTRL_D_BYTE = 4

    /** 匹配 ANSI 控制序列（CSI 与 OSC）。 */
    private val ansiEscapeRegex = Regex(
      "\\u001B\\[[0-9;?]*[ -/]*[@-~]|" +    // CSI
        "\\u001B\\][^\\u0007]*\\u0007",      // OSC
    )

    private val incompleteEscapeTailRegex = Regex(
      "\\u001B(\\[[0-9;?]*[ -/]*|\\][^\\u0007\\u001B]*)?\\z",
    )

    private fun incompleteEscapeTailStart(text: String): Int =
      incompleteEscapeTailRegex.find(text)?.range?.first ?: text.length

    fun stripAnsiControlNoise(raw: String): String {
      return raw
        .replace(ansiEscapeRegex, "")
        .replace("\r\n", "\n")
        .replace("\r", "")
    }

    /**
     * Produces the OpenSSH style "SHA256:" plus unpadded Base64 of the 32-byte digest of the raw
     * key blob, which is always 43 Base64 characters; the stored and probed values are compared in
     * exactly this form.
     */
    fun computeSha256Fingerprint(hostKeyBytes: ByteArray): String {
      val digest = MessageDigest.getInstance("SHA-256").digest(hostKeyBytes)
      val base64 = Base64.getEncoder().withoutPadding().encodeToString(digest)
      return "SHA256:$base64"
    }
  }
}
