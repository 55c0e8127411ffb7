/*
 * Places the response view inside the themed panel as a lazy list item and passes every argument
 * through unchanged to HttpResponseContent, which draws it.
 */
package work.siqi.app.ui.dev

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import work.siqi.app.ui.theme.SiqiPanel

@Composable
fun LazyItemScope.HttpResponseItem(
    resp: HttpResponseDisplay,
    viewModel: HttpTesterViewModel,
    onShowMessage: (String) -> Unit,
    context: Context,
) {
    SiqiPanel {
        HttpResponseContent(resp, viewModel, onShowMessage, context)
    }
}
