/*
 * Renders a developer panel that converts between dp and px, and between sp and px, using
 * densities fixed when the class is built. Each row pairs two text fields whose values live in
 * caller-owned MutableState objects, so the caller keeps the text across recompositions. Editing
 * either field of a pair writes the raw text to its own state and overwrites its partner with the
 * converted, formatted value. Conversions are delegated to ScreenMetricsCalculator and formatting
 * to UnitConverter. The two rows share no state, so the dp/px pair and the sp/px pair never update
 * each other.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import java.util.Locale

import work.siqi.app.core.tools.ScreenMetricsCalculator
import work.siqi.app.core.tools.UnitConverter

/**
 * activeDensity drives only the dp/px row and activeScaledDensity only the sp/px row. Both are
 * plain Floats read at construction, so a density change needs a new instance, and text already in
 * the fields is not recomputed.
 */
class ScreenInfoScreenContent(
    private val activeDensity: Float,
    private val selectedDpi: MutableIntState,
    private val dpInput: MutableState<String>,
    private val pxInput: MutableState<String>,
    private val activeScaledDensity: Float,
    private val spInput: MutableState<String>,
    private val spPxInput: MutableState<String>
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Locale.US keeps the decimal point a dot whatever the device locale, so a density of
            // 3.0 shows as "3.00". selectedDpi is only displayed here and never enters the
            // conversions below.
            Text(
                text = "当前换算基准：${selectedDpi.intValue} dpi（density = ${String.format(Locale.US, "%.2f", activeDensity)}）",
                style = MaterialTheme.typography.labelLarge
            )
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The user's text is stored as typed and only the partner field is rewritten.
                // Assigning state in code does not fire onValueChange, so the two fields cannot
                // trigger each other in a loop. Surrounding spaces are trimmed before parsing.
                // Input that does not parse, such as empty text or a lone "-", clears the px field
                // instead of leaving a stale result.
                OutlinedTextField(
                    value = dpInput.value,
                    onValueChange = {
                        dpInput.value = it
                        val dp = it.trim().toDoubleOrNull()
                        pxInput.value = if (dp != null) UnitConverter.formatValue(ScreenMetricsCalculator.dpToPx(dp, activeDensity)) else ""
                    },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    label = { Text("DP", style = MaterialTheme.typography.bodySmall) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // Mirrors the DP field in reverse: a parsed px value is turned into dp using the
                // same activeDensity, and unparseable text clears the DP field.
                OutlinedTextField(
                    value = pxInput.value,
                    onValueChange = {
                        pxInput.value = it
                        val px = it.trim().toDoubleOrNull()
                        dpInput.value = if (px != null) UnitConverter.formatValue(ScreenMetricsCalculator.pxToDp(px, activeDensity)) else ""
                    },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    label = { Text("PX", style = MaterialTheme.typography.bodySmall) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            }

            // The second row follows the same paired pattern but scales by activeScaledDensity, so
            // sp results can differ from dp ones when font scaling is applied.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedTextField(
                    value = spInput.value,
                    onValueChange = {
                        spInput.value = it
                        val sp = it.trim().toDoubleOrNull()
                        spPxInput.value = if (sp != null) UnitConverter.formatValue(ScreenMetricsCalculator.spToPx(sp, activeScaledDensity)) else ""
                    },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    label = { Text("SP", style = MaterialTheme.typography.bodySmall) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // This PX field holds its own state, spPxInput, separate from pxInput. Typing here
                // changes only the SP field and never the dp row above.
                OutlinedTextField(
                    value = spPxInput.value,
                    onValueChange = {
                        spPxInput.value = it
                        val px = it.trim().toDoubleOrNull()
                        spInput.value = if (px != null) UnitConverter.formatValue(ScreenMetricsCalculator.pxToSp(px, activeScaledDensity)) else ""
                    },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    label = { Text("PX", style = MaterialTheme.typography.bodySmall) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
            }
        }
    }
}
