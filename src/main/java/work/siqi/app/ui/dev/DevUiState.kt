/*
 * Holds app identity and build values, with fixed defaults, for a developer screen.
 */
package work.siqi.app.ui.dev

data class DevUiState(
    val applicationId: String = "work.siqi.app",
    val versionName: String = "1.0.0",
    val versionCode: Int = 5,
    val isDebugBuild: Boolean = false,
    val httpHistoryCount: Int = 0,
)
