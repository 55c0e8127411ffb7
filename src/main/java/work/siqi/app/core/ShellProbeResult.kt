package work.siqi.app.core

/**
 * 单次 shell 命令的执行结果。
 *
 * @property exitCode 进程退出码。
 * @property stdout 标准输出文本。
 * @property stderr 标准错误输出文本。
 * @property timedOut 该次执行是否因超时被中止。
 * @property errorMessage 容器层异常描述，正常完成时为 null。
 */
data class ShellProbeResult(
    val exitCode: Int,
    val stdout: String,
    val stderr: String,
    val timedOut: Boolean = false,
    val errorMessage: String? = null,
)
