/*
 * Holds four fixed composable lambdas used on the unit converter screen: a swap-units label, two
 * copy icons and a list spacer, each created once when the object loads.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object UnitConverterContents {
    /**
     * The RowScope receiver lays out the icon and text side by side; the text's leading space
     * keeps it apart from the icon, which has no content description.
     */
    internal var swapUnitsLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.SwapVert, null)
        Text(" 互换单位")
    }

    /**
     * Unlike the swap icon, this copy icon carries a content description for screen readers;
     * resultCopyIcon draws the same icon.
     */
    internal var copyIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.ContentCopy, "复制")
    }

    /**
     * The LazyItemScope receiver means this runs as a lazy-list item, adding 24 dp of vertical
     * gap.
     */
    internal var bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(24.dp))
    }

    internal var resultCopyIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.ContentCopy, "复制")
    }
}
