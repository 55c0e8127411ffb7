/*
 * Shows a panel of preset color swatches, six per row, and loads a tapped swatch into the color
 * editor. Each swatch string is parsed once by ColorConverter.parseHex. That one result both
 * paints the tile and supplies the channel values sent to syncFromRgba. The caller owns the four
 * channel states and the hex input and error states, so a tap updates every other item that reads
 * them.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import work.siqi.app.core.tools.ColorConverter
import work.siqi.app.ui.theme.SiqiPanel

/** 快捷取色板：点击色块同步 RGBA 与 HEX 输入 */
@Composable
internal fun LazyItemScope.ColorToolSwatchesItem(
    swatches: List<String>,
    r: MutableIntState,
    g: MutableIntState,
    b: MutableIntState,
    a: MutableIntState,
    hexInput: MutableState<String>,
    hexError: MutableState<String?>,
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                "\u5feb\u6377\u5de5\u7a0b\u53d6\u8272\u677f",
                style = MaterialTheme.typography.titleSmall,
            )
            // chunked(6) makes rows of at most six swatches, so 14 swatches give rows of 6, 6 and
            // 2. An empty list gives no rows, leaving only the title.
            val chunked = swatches.chunked(6)
            for (row in chunked) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Every tile has weight(1f), so the tiles in a row share its width equally. In
                    // a short last row of two, each tile takes half the width.
                    for (s in row) {
                        // The !! requires every entry to be a string that parseHex accepts. A null
                        // result throws a NullPointerException during composition.
                        val pc = ColorConverter.parseHex(s)!!
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(36.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color(pc.toArgbLong()))
                                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp))
                                .clickable {
                                    // The click lambda captures this swatch's parsed color and
                                    // passes its red, green, blue and alpha to syncFromRgba along
                                    // with all six shared states.
                                    syncFromRgba(
                                        r, g, b, a, hexInput, hexError,
                                        pc.red, pc.green, pc.blue, pc.alpha,
                                    )
                                },
                        )
                    }
                }
            }
        }
    }
}
