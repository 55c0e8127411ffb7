/*
 * Renders a two-way unit converter in Compose: two input blocks share one unit list and sit on
 * either side of a swap button. All values live in MutableState objects passed in by the caller,
 * so edits trigger recomposition and the other side is rewritten through recalcFromA or
 * recalcFromB. A is the anchor: changing either unit, or swapping, recomputes from A's text. Only
 * typing in B drives the reverse direction. The copy actions read the same states and report
 * through onShowMessage.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.UnitConverter
import work.siqi.app.core.tools.UnitItem

/**
 * Holds no state of its own; every read and write goes to the caller's MutableState objects.
 */
internal class UnitConverterContent(
    private val units: List<UnitItem>,
    private val unitA: MutableState<UnitItem>,
    private val unitB: MutableState<UnitItem>,
    private val inputA: MutableState<String>,
    private val inputB: MutableState<String>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit
) {

    @Composable
    fun Content() {
        Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // When unit A changes, the state is assigned first, and the new unit is also passed
            // explicitly along with B's current unit.
            UnitInputBlock(
                label = "数值 A（修改实时换算 B）",
                value = inputA.value,
                selectedUnit = unitA.value,
                availableUnits = units,
                onValueChange = { recalcFromA(unitA, unitB, inputA, inputB, it) },
                onSelectUnit = { unitA.value = it; recalcFromA(unitA, unitB, inputA, inputB, inputA.value, it, unitB.value) },
                onCopy = ::copyInputA
            )
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                // Swap the two units and recompute B from the unchanged A value
                FilledTonalButton(onClick = {
                    val oldA = unitA.value; val oldB = unitB.value; unitA.value = oldB; unitB.value = oldA
                    recalcFromA(unitA, unitB, inputA, inputB, inputA.value, oldB, oldA)
                }) { Icon(Icons.Rounded.SwapVert, null); Spacer(Modifier.width(6.dp)); Text("交换") }
            }
            // Changing unit B still recalculates from A, so B's text is replaced while A's value
            // stays fixed.
            UnitInputBlock(
                label = "数值 B（修改实时反向换算 A）",
                value = inputB.value,
                selectedUnit = unitB.value,
                availableUnits = units,
                onValueChange = { recalcFromB(unitB, unitA, inputB, inputA, it) },
                onSelectUnit = { unitB.value = it; recalcFromA(unitA, unitB, inputA, inputB, inputA.value, unitA.value, it) },
                onCopy = ::copyInputB
            )
        }
    }

    /**
     * Does nothing for blank input. Otherwise it copies the value joined to the unit's symbol,
     * such as "12 km", and echoes that text in a message.
     */
    private fun copyInputA() {
        if (inputA.value.isBlank()) return
        val text = "${inputA.value} ${unitA.value.symbol}"
        AndroidUiHelper.copyToClipboard(context, "单位换算", text)
        onShowMessage("已复制：$text")
    }

    /**
     * Mirrors copyInputA for field B, using the same clipboard label.
     */
    private fun copyInputB() {
        if (inputB.value.isBlank()) return
        val text = "${inputB.value} ${unitB.value.symbol}"
        AndroidUiHelper.copyToClipboard(context, "单位换算", text)
        onShowMessage("已复制：$text")
    }
}

/**
 * Stores the edited A text and rewrites B as its conversion from [from] to [to], which default to
 * the current units; blank or unparsable input clears B.
 */
private fun recalcFromA(
    unitA: MutableState<UnitItem>,
    unitB: MutableState<UnitItem>,
    inputA: MutableState<String>,
    inputB: MutableState<String>,
    value: String,
    from: UnitItem = unitA.value,
    to: UnitItem = unitB.value,
) {
    inputA.value = value
    val v = value.trim().toDoubleOrNull()
    inputB.value = if (v != null) UnitConverter.formatValue(UnitConverter.convert(v, from, to)) else ""
}

/** The reverse direction: the caller passes B's unit and text first, so A is the one rewritten. */
private fun recalcFromB(
    unitB: MutableState<UnitItem>,
    unitA: MutableState<UnitItem>,
    inputB: MutableState<String>,
    inputA: MutableState<String>,
    value: String,
) = recalcFromA(unitB, unitA, inputB, inputA, value)
