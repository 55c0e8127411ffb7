/*
 * Builds the composable for one row of the all-units list. The reference value, taken to be in
 * unit A, is converted to the row's unit and formatted. The row shows the name with its symbol and
 * the value with its symbol, and both the trailing button and a tap on the row copy that value.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import work.siqi.app.core.tools.UnitConverter
import work.siqi.app.core.tools.UnitItem
import work.siqi.app.ui.theme.SiqiListRow

private fun unitItemRow(
    items: List<UnitItem>,
    referenceValue: Double?,
    context: Context,
    onShowMessage: (String) -> Unit,
    unitA: MutableState<UnitItem>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val s = if (referenceValue != null) {
        // Reading unitA here means a change of unit A reconverts every row. A null reference value
        // yields the dash that the copy actions skip.
        UnitConverter.formatValue(UnitConverter.convert(referenceValue, unitA.value, item))
    } else {
        "—"
    }
    val s1 = item.name + "（" + item.symbol + "）"
    val s2 = s + " " + item.symbol
    val function: @Composable () -> Unit = {
        resultCopyButton(s, item, context, onShowMessage)
    }
    val function1 = remember(s, item, context, onShowMessage) {
        CopyResultClickAction(s, item, context, onShowMessage)
    }
    SiqiListRow(s1, value = s2, trailing = function, onClick = function1)
}
