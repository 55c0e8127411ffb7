package work.siqi.app.core

/**
 * 本地 Root 检测的完整结果载荷。
 *
 * @property state 归一化状态。
 * @property isSuBinaryDetected 是否探测到 su 可执行文件。
 * @property detectedPaths 命中的路径列表。
 * @property magiskDetectedPaths Magisk 相关残留文件命中列表。
 * @property suPathFromWhich `which su` 返回的路径（可选）。
 * @property uidCheckOutput UID 检查的原始输出。
 * @property uidVerified UID 检查确认具备 root 身份时为 true。
 * @property isTestKeysBuild 是否为 test-keys 构建。
 * @property summary 人类可读的诊断摘要。
 * @property errorDetail 异常时携带的错误描述，非异常时为 null。
 */
data class RootStatus(
    val state: work.siqi.app.core.RootCheckState,
    val isSuBinaryDetected: Boolean,
    val detectedPaths: List<String>,
    val magiskDetectedPaths: List<String> = emptyList(),
    val suPathFromWhich: String? = null,
    val uidCheckOutput: String = "",
    val uidVerified: Boolean = false,
    val isTestKeysBuild: Boolean = false,
    val summary: String,
    val errorDetail: String? = null,
) {
    /**
     * 便捷：是否已确认具备 Root 权限。
     * 必须满足：state == ROOTED 且 uidVerified == true，避免路径存在但无权限的假阳性。
     */
    val isRooted: Boolean
        get() = state == work.siqi.app.core.RootCheckState.ROOTED && uidVerified
}
