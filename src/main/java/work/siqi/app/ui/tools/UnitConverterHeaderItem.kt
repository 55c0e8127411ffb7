/*
 * Emits the header above the all-units comparison, naming the current input of field A and the
 * symbol of unit A.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.UnitItem
import work.siqi.app.ui.theme.SiqiSectionHeader

@Composable
private fun LazyItemScope.unitConverterHeaderItem(inputA: MutableState<String>, unitA: MutableState<UnitItem>) {
    Spacer(Modifier.height(8.dp))
    // A blank input is shown as 0, so the header never shows an empty number.
    val sequence1 = if (inputA.value.isBlank()) "0" else inputA.value
    val symbol = unitA.value.symbol
    SiqiSectionHeader("同类别全部单位对照（基于 ${sequence1} $symbol）")
}
