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
import android.util.DisplayMetrics
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import java.util.Locale
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.ScreenMetricsCalculator
import work.siqi.app.core.tools.UnitConverter
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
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

/** The real display metrics, one copyable row each. */
@Composable
private fun DisplayInfoItem(
    displayMetrics: DisplayMetrics,
    context: Context,
    onShowMessage: (String) -> Unit,
    widthDp: Float,
    heightDp: Float,
    sysDpi: Int,
    sysDensity: Float,
    scaledDensityScale: Float
) {
    SiqiSectionHeader(title = "真实 DisplayMetrics 参数（点击复制）")
    ScreenMetricCopyRow(
        label = "物理分辨率",
        value = "${displayMetrics.widthPixels} × ${displayMetrics.heightPixels} px",
        context = context,
        onShowMessage = onShowMessage
    )
    ScreenMetricCopyRow(
        label = "逻辑尺寸",
        value = "${String.format(Locale.US, "%.1f × %.1f", widthDp, heightDp)} dp · ${ScreenMetricsCalculator.classifyWidthBucket(minOf(widthDp, heightDp))}",
        context = context,
        onShowMessage = onShowMessage
    )
    ScreenMetricCopyRow(
        label = "屏幕密度",
        value = "$sysDpi dpi · ${ScreenMetricsCalculator.classifyDensityBucket(sysDpi)}",
        context = context,
        onShowMessage = onShowMessage
    )
    ScreenMetricCopyRow(
        label = "density 与字体缩放",
        value = String.format(Locale.US, "density = %.2f · 字体缩放 %.2f×", sysDensity, scaledDensityScale),
        context = context,
        onShowMessage = onShowMessage
    )
    ScreenMetricCopyRow(
        label = "物理像素密度 xdpi / ydpi",
        value = String.format(Locale.US, "%.1f / %.1f", displayMetrics.xdpi, displayMetrics.ydpi),
        context = context,
        onShowMessage = onShowMessage,
        showDivider = false
    )
}

/**
 * The dpi chips and the two conversion rows. Each edit reports the typed text and the converted
 * partner value through the callbacks; unparseable text clears the partner field.
 */
@Composable
private fun ConverterItem(
    sysDpi: Int,
    sysDensity: Float,
    scaledDensityScale: Float,
    interactiveDpi: Int,
    dpInputValue: String,
    dpMappedPxOutput: String,
    spInputValue: String,
    spMappedPxOutput: String,
    dpiDensityForConvert: Float,
    spDensityForConvert: Float,
    onDpiChange: (Int) -> Unit,
    onDpInputChange: (String) -> Unit,
    onDpMappedPxChange: (String) -> Unit,
    onSpInputChange: (String) -> Unit,
    onSpMappedPxChange: (String) -> Unit
) {
    SiqiSectionHeader(title = "dp ↔ px 与 sp ↔ px 实时双向换算")
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // The device's own dpi may equal one of the presets; show it only once.
            listOf(
                sysDpi to "本机($sysDpi)",
                160 to "mdpi(160)",
                240 to "hdpi(240)",
                320 to "xhdpi(320)",
                480 to "xxhdpi(480)",
                640 to "xxxhdpi(640)"
            ).distinctBy { it.first }.forEach { (dpi, label) ->
                FilterChip(
                    selected = interactiveDpi == dpi,
                    onClick = { onDpiChange(dpi) },
                    label = { Text(label) }
                )
            }
        }
        SiqiPanel {
            Column(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "当前换算基准：$interactiveDpi dpi（density = ${String.format(Locale.US, "%.2f", dpiDensityForConvert)}，" +
                        "本机 ${String.format(Locale.US, "%.2f", sysDensity)} · 字体缩放 ${String.format(Locale.US, "%.2f", scaledDensityScale)}×）",
                    style = MaterialTheme.typography.labelLarge
                )
                ConverterFieldRow(
                    leftLabel = "DP",
                    leftValue = dpInputValue,
                    onLeftChange = { text ->
                        onDpInputChange(text)
                        val dp = text.trim().toDoubleOrNull()
                        onDpMappedPxChange(if (dp != null) UnitConverter.formatValue(ScreenMetricsCalculator.dpToPx(dp, dpiDensityForConvert)) else "")
                    },
                    rightValue = dpMappedPxOutput,
                    onRightChange = { text ->
                        onDpMappedPxChange(text)
                        val px = text.trim().toDoubleOrNull()
                        onDpInputChange(if (px != null) UnitConverter.formatValue(ScreenMetricsCalculator.pxToDp(px, dpiDensityForConvert)) else "")
                    }
                )
                ConverterFieldRow(
                    leftLabel = "SP",
                    leftValue = spInputValue,
                    onLeftChange = { text ->
                        onSpInputChange(text)
                        val sp = text.trim().toDoubleOrNull()
                        onSpMappedPxChange(if (sp != null) UnitConverter.formatValue(ScreenMetricsCalculator.spToPx(sp, spDensityForConvert)) else "")
                    },
                    rightValue = spMappedPxOutput,
                    onRightChange = { text ->
                        onSpMappedPxChange(text)
                        val px = text.trim().toDoubleOrNull()
                        onSpInputChange(if (px != null) UnitConverter.formatValue(ScreenMetricsCalculator.pxToSp(px, spDensityForConvert)) else "")
                    }
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/** Two decimal fields side by side: the given unit on the left, PX on the right. */
@Composable
private fun ConverterFieldRow(
    leftLabel: String,
    leftValue: String,
    onLeftChange: (String) -> Unit,
    rightValue: String,
    onRightChange: (String) -> Unit
) {
    val fieldStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = leftValue,
            onValueChange = onLeftChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = fieldStyle,
            label = { Text(leftLabel, style = MaterialTheme.typography.bodySmall) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
        )
        OutlinedTextField(
            value = rightValue,
            onValueChange = onRightChange,
            modifier = Modifier.weight(1f),
            singleLine = true,
            textStyle = fieldStyle,
            label = { Text("PX", style = MaterialTheme.typography.bodySmall) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
        )
    }
}
