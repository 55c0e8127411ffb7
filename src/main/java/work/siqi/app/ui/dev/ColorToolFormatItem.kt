/*
 * Lays out a section header and five copy rows in a fixed order: HEX, ARGB, RGB/RGBA, HSL and the
 * Compose snippet. Each row gets its label, a string the caller has already formatted, the context
 * and onShowMessage.
 */
package work.siqi.app.ui.dev

import android.content.Context

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import work.siqi.app.ui.theme.SiqiSectionHeader

/** 多格式字符串 + Compose 片段复制 */
@Composable
internal fun LazyItemScope.ColorToolFormatItem(
    hex6: String,
    context: Context,
    onShowMessage: (String) -> Unit,
    hex8: String,
    rgbStr: String,
    hslStr: String,
    composeCode: String,
) {
    SiqiSectionHeader("\u683c\u5f0f\u8f93\u51fa\uff08\u70b9\u51fb\u590d\u5236\uff09")
    ColorCopyRow("HEX (#RRGGBB)", hex6, context, onShowMessage)
    ColorCopyRow("ARGB (#AARRGGBB)", hex8, context, onShowMessage)
    ColorCopyRow("RGB / RGBA", rgbStr, context, onShowMessage)
    ColorCopyRow("HSL", hslStr, context, onShowMessage)
    // This is the only row that passes false as a fifth argument; the other rows leave it out.
    ColorCopyRow("Jetpack Compose", composeCode, context, onShowMessage, false)
    Spacer(Modifier.height(24.dp))
}
