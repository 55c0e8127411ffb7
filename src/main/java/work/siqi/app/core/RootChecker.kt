package work.siqi.app.core

/**
 * Root 权限检测工具。
 */
interface RootChecker {
    /**
     * 执行挂起检测，产出结构化的 [RootStatus] 结果。
     */
    suspend fun checkRootStatus(): AppResult<RootStatus>
}
