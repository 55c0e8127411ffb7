/*
 * Wraps the unit converter's panel content in a full-width, horizontally padded column so it can
 * sit as one lazy-list item. All converter state arrives as MutableState holders owned by the
 * caller, so the panel content reads and writes the same units and inputs that the other list
 * items use.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.UnitItem
import work.siqi.app.ui.theme.SiqiPanel

@Composable
private fun LazyItemScope.unitConverterPanelItem(
    units: List<UnitItem>,
    unitA: MutableState<UnitItem>,
    unitB: MutableState<UnitItem>,
    inputA: MutableState<String>,
    inputB: MutableState<String>,
    context: Context,
    onShowMessage: (String) -> Unit,
) {
    // The ten dp spacing only applies if more children are added beside the panel.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SiqiPanel {
            UnitConverterContent(units, unitA, unitB, inputA, inputB, context, onShowMessage).Content()
        }
    }
}
