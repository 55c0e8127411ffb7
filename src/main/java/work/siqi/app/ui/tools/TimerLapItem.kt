/*
 * Renders one lap row of a lazy list, numbering it from the shared timer state's lap count and
 * pairing its formatted duration with a copy button.
 */
package work.siqi.app.ui.tools

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.service.TimerServiceState
import work.siqi.app.ui.theme.SiqiListRow

class TimerLapItem(
    private val items: List<Long>,
    private val state: State<TimerServiceState>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val lap = items[index]
        // Lap numbers count down from the total number of laps
        val lapNumber = state.value.laps.size - index
        // The same string is shown and handed to the copy button, so copied text matches the row.
        val formatted = AndroidUiHelper.formatDurationMillis(lap, true)
        SiqiListRow(
            title = "计次 #$lapNumber",
            value = formatted,
            trailing = {
                TimerLapCopyButton(context, formatted, onShowMessage)
            },
        )
    }
}

/** Copies one lap's formatted time and reports it. */
@Composable
private fun TimerLapCopyButton(
    context: Context,
    formatted: String,
    onShowMessage: (String) -> Unit,
) {
    IconButton(onClick = {
        AndroidUiHelper.copyToClipboard(context, "秒表计次", formatted)
        onShowMessage("已复制：$formatted")
    }) {
        Icon(Icons.Outlined.ContentCopy, contentDescription = "复制")
    }
}
