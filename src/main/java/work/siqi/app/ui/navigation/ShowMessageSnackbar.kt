/*
 * Shows a message in a short snackbar, replacing any snackbar already visible.
 */
package work.siqi.app.ui.navigation

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

suspend fun showMessageSnackbar(
    snackbarHostState: SnackbarHostState,
    message: String
) {
    val currentSnackbarData = snackbarHostState.currentSnackbarData
    // Dismissing first stops the new message from queuing behind the current one.
    currentSnackbarData?.dismiss()
    snackbarHostState.showSnackbar(
        message = message,
        duration = SnackbarDuration.Short
    )
}
