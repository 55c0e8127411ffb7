/*
 * Shows the device's display metrics beside a dp/sp-to-px converter that can simulate another DPI.
 * ScreenInfoScreen reads DisplayMetrics, keeps the simulated DPI and the dp/sp input and output
 * strings in remembered state, and passes them with change callbacks to DisplayInfoItem and
 * ConverterItem inside a lazy list. A DPI change goes through updateDpi, which recomputes both px
 * outputs so they match the new density. ScreenMetricCopyRow is a list row that copies its value
 * to the clipboard and reports it through onShowMessage.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.ScreenMetricsCalculator
import work.siqi.app.core.tools.UnitConverter
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiTopBar

@Composable
fun ScreenInfoScreen(onNavigateBack: () -> Unit, onShowMessage: (String) -> Unit) {
    val context = LocalContext.current
    val displayMetrics = context.resources.displayMetrics
    val sysDpi = displayMetrics.densityDpi
    val sysDensity = displayMetrics.density
    // This is the font scale as a ratio of scaledDensity to density, and coerceAtLeast(0.1f)
    // avoids dividing by zero. For example, scaledDensity 3.3 over density 3.0 gives 1.1. Keeping
    // it as a ratio lets sp conversion follow a simulated DPI while keeping the user's font scale.
    val scaledDensityScale = displayMetrics.scaledDensity / sysDensity.coerceAtLeast(0.1f)

    var interactiveDpi by remember { mutableIntStateOf(sysDpi) }
    // When the simulated DPI equals the system DPI, the device's own density is used instead of
    // the value computed by densityFromDpi.
    val dpiDensityForConvert = if (interactiveDpi == sysDpi) sysDensity else ScreenMetricsCalculator.densityFromDpi(interactiveDpi)
    val spDensityForConvert = dpiDensityForConvert * scaledDensityScale

    var dpInputValue by remember { mutableStateOf("16") }
    // This is computed once from the default input "16". Later values arrive only through
    // updateDpi or onDpMappedPxChange.
    var dpMappedPxOutput by remember { mutableStateOf(UnitConverter.formatValue(ScreenMetricsCalculator.dpToPx(16.0, dpiDensityForConvert))) }

    var spInputValue by remember { mutableStateOf("14") }
    var spMappedPxOutput by remember { mutableStateOf(UnitConverter.formatValue(ScreenMetricsCalculator.spToPx(14.0, spDensityForConvert))) }

    // Screen size in dp always uses the real density, never the simulated DPI, so it describes the
    // physical display.
    val widthDp = displayMetrics.widthPixels / sysDensity
    val heightDp = displayMetrics.heightPixels / sysDensity

    // Applies a simulated DPI and recomputes both px outputs from the current inputs.
    fun updateDpi(newDpi: Int) {
        interactiveDpi = newDpi
        // Density is recomputed from newDpi because dpiDensityForConvert was captured in the
        // previous composition and still reflects the old DPI.
        val newD = if (newDpi == sysDpi) sysDensity else ScreenMetricsCalculator.densityFromDpi(newDpi)
        val newSp = newD * scaledDensityScale
        // An input that does not parse as a number, such as an empty string, leaves the previous
        // output unchanged.
        dpInputValue.toDoubleOrNull()?.let { dpMappedPxOutput = UnitConverter.formatValue(ScreenMetricsCalculator.dpToPx(it, newD)) }
        spInputValue.toDoubleOrNull()?.let { spMappedPxOutput = UnitConverter.formatValue(ScreenMetricsCalculator.spToPx(it, newSp)) }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "屏幕信息与 dp/px 互算",
            subtitle = "${displayMetrics.widthPixels}×${displayMetrics.heightPixels}px · ${sysDpi}dpi (${ScreenMetricsCalculator.classifyDensityBucket(sysDpi)})",
            onBack = onNavigateBack
        )

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                DisplayInfoItem(
                    displayMetrics = displayMetrics,
                    context = context,
                    onShowMessage = onShowMessage,
                    widthDp = widthDp,
                    heightDp = heightDp,
                    sysDpi = sysDpi,
                    sysDensity = sysDensity,
                    scaledDensityScale = scaledDensityScale
                )
            }

            item {
                ConverterItem(
                    sysDpi = sysDpi,
                    sysDensity = sysDensity,
                    scaledDensityScale = scaledDensityScale,
                    interactiveDpi = interactiveDpi,
                    dpInputValue = dpInputValue,
                    dpMappedPxOutput = dpMappedPxOutput,
                    spInputValue = spInputValue,
                    spMappedPxOutput = spMappedPxOutput,
                    dpiDensityForConvert = dpiDensityForConvert,
                    spDensityForConvert = spDensityForConvert,
                    onDpiChange = { updateDpi(it) },
                    onDpInputChange = { dpInputValue = it },
                    onDpMappedPxChange = { dpMappedPxOutput = it },
                    onSpInputChange = { spInputValue = it },
                    onSpMappedPxChange = { spMappedPxOutput = it }
                )
            }
        }
    }
}

@Composable
private fun ScreenMetricCopyRow(
    label: String,
    value: String,
    context: Context,
    onShowMessage: (String) -> Unit,
    showDivider: Boolean = true
) {
    // Both a click on the row and a click on the trailing icon copy the value under the label and
    // show the same confirmation.
    SiqiListRow(
        headline = label,
        supporting = value,
        showDivider = showDivider,
        onClick = {
            AndroidUiHelper.copyToClipboard(context, label, value)
            onShowMessage("已复制：$value")
        },
        trailing = {
            IconButton(
                onClick = {
                    AndroidUiHelper.copyToClipboard(context, label, value)
                    onShowMessage("已复制：$value")
                }
            ) {
                Icon(Icons.Default.ContentCopy, contentDescription = "复制")
            }
        }
    )
}
