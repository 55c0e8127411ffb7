/*
 * The color tool: one color held as four channel states plus the hex text and its error, edited
 * by the hex field, the channel sliders and the swatch board, and shown as a preview with WCAG
 * contrast ratios and as copyable HEX / ARGB / RGB / HSL / Compose strings. syncFromRgba is the
 * single path by which a slider or swatch writes the color, so the hex text always follows.
 */
package work.siqi.app.ui.dev

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.HslColor
import work.siqi.app.core.tools.RgbaColor
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiTopBar

/** Preset swatches, six to a row on the board. */
private val ColorToolSwatches = listOf(
    "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
    "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
    "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#607D8B",
    "#000000", "#FFFFFF", "#6750A4", "#80000000",
)

@Composable
fun ColorToolScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    // Starts at Material purple #6750A4, fully opaque.
    val hexInput = remember { mutableStateOf("#6750A4") }
    val hexError = remember { mutableStateOf<String?>(null) }
    val r = remember { mutableIntStateOf(0x67) }
    val g = remember { mutableIntStateOf(0x50) }
    val b = remember { mutableIntStateOf(0xA4) }
    val a = remember { mutableIntStateOf(0xFF) }

    val color = RgbaColor(r.intValue, g.intValue, b.intValue, a.intValue)
    val hex6 = String.format(Locale.US, "#%02X%02X%02X", color.red, color.green, color.blue)
    val hex8 = String.format(Locale.US, "#%02X%02X%02X%02X", color.alpha, color.red, color.green, color.blue)
    val rgbStr = "rgb(${color.red}, ${color.green}, ${color.blue}) / rgba(${color.red}, ${color.green}, ${color.blue}, ${
        String.format(Locale.US, "%.2f", color.alpha / 255f)
    })"
    val hsl = rgbToHsl(color.red, color.green, color.blue)
    val hslStr = String.format(
        Locale.US, "hsl(%.0f, %.0f%%, %.0f%%)", hsl.hue, hsl.saturation * 100f, hsl.lightness * 100f,
    )
    val composeCode = String.format(Locale.US, "Color(0x%08X)", color.toArgbLong())

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "颜色转换与取色板",
            subtitle = "HEX / RGB / HSL 互转 · WCAG 对比度",
            onBack = onNavigateBack,
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    ColorPreviewPanel(color, hex8)
                }
            }
            item {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    ColorToolItem(hexInput, hexError, r, g, b, a)
                }
            }
            item {
                Box(Modifier.padding(horizontal = 16.dp)) {
                    ColorToolSwatchesItem(ColorToolSwatches, r, g, b, a, hexInput, hexError)
                }
            }
            item {
                ColorToolFormatItem(hex6, context, onShowMessage, hex8, rgbStr, hslStr, composeCode)
            }
        }
    }
}

/** Large preview tile plus the WCAG contrast of white and of black text on the opaque color. */
@Composable
private fun ColorPreviewPanel(color: RgbaColor, hex8: String) {
    val previewColor = Color(color.toArgbLong())
    val onWhite = contrastRatio(relativeLuminance(color), 1.0)
    val onBlack = contrastRatio(relativeLuminance(color), 0.0)
    SiqiPanel {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(previewColor)
                    .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text("Aa", color = if (onWhite >= onBlack) Color.White else Color.Black)
            }
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(hex8, style = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace))
                ContrastLine("白色文字", onWhite)
                ContrastLine("黑色文字", onBlack)
            }
        }
    }
}

@Composable
private fun ContrastLine(label: String, ratio: Double) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "$label ${String.format(Locale.US, "%.2f", ratio)}:1",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // WCAG 2.x: 7 for AAA and 4.5 for AA body text, 3 for large text only.
        SiqiStatusTag(
            when {
                ratio >= 7.0 -> "AAA"
                ratio >= 4.5 -> "AA"
                ratio >= 3.0 -> "AA 大字"
                else -> "不达标"
            },
        )
    }
}

/**
 * Writes one color into all the caller's states: the four channels, the hex text ("#RRGGBB" when
 * opaque, "#AARRGGBB" otherwise) and a cleared error.
 */
internal fun syncFromRgba(
    r: MutableIntState,
    g: MutableIntState,
    b: MutableIntState,
    a: MutableIntState,
    hexInput: MutableState<String>,
    hexError: MutableState<String?>,
    red: Int,
    green: Int,
    blue: Int,
    alpha: Int,
) {
    r.intValue = red
    g.intValue = green
    b.intValue = blue
    a.intValue = alpha
    hexInput.value = if (alpha == 255) {
        String.format(Locale.US, "#%02X%02X%02X", red, green, blue)
    } else {
        String.format(Locale.US, "#%02X%02X%02X%02X", alpha, red, green, blue)
    }
    hexError.value = null
}

/** One 0..255 channel: label and value above a slider tinted in the channel's color. */
@Composable
internal fun ChannelSlider(
    label: String,
    value: Int,
    color: Color,
    onValueChange: (Int) -> Unit,
) {
    Column {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(label, style = MaterialTheme.typography.labelMedium)
            Spacer(Modifier.weight(1f))
            Text(value.toString(), style = MaterialTheme.typography.labelMedium.copy(fontFamily = FontFamily.Monospace))
        }
        Slider(
            value = value.toFloat(),
            onValueChange = { onValueChange(it.roundToInt().coerceIn(0, 255)) },
            valueRange = 0f..255f,
            colors = SliderDefaults.colors(thumbColor = color, activeTrackColor = color),
        )
    }
}

/** A list row showing one formatted string; tapping it copies the string. */
@Composable
internal fun ColorCopyRow(
    label: String,
    value: String,
    context: Context,
    onShowMessage: (String) -> Unit,
    showDivider: Boolean = true,
) {
    SiqiListRow(
        title = label,
        subtitle = value,
        showDivider = showDivider,
        trailing = {
            Icon(
                Icons.Outlined.ContentCopy,
                contentDescription = "复制",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        onClick = {
            AndroidUiHelper.copyToClipboard(context, label, value)
            onShowMessage("已复制：$value")
        },
    )
}

/** Standard RGB to HSL: hue in degrees 0..360, saturation and lightness in 0..1. */
private fun rgbToHsl(red: Int, green: Int, blue: Int): HslColor {
    val rf = red / 255f
    val gf = green / 255f
    val bf = blue / 255f
    val max = maxOf(rf, gf, bf)
    val min = minOf(rf, gf, bf)
    val delta = max - min
    val lightness = (max + min) / 2f
    if (delta == 0f) return HslColor(0f, 0f, lightness)
    val saturation = delta / (1f - abs(2f * lightness - 1f))
    val hue = when (max) {
        rf -> 60f * (((gf - bf) / delta) % 6f)
        gf -> 60f * (((bf - rf) / delta) + 2f)
        else -> 60f * (((rf - gf) / delta) + 4f)
    }
    return HslColor(if (hue < 0f) hue + 360f else hue, saturation.coerceIn(0f, 1f), lightness)
}

/** WCAG relative luminance of the color's RGB channels (alpha is ignored). */
private fun relativeLuminance(color: RgbaColor): Double {
    fun linear(channel: Int): Double {
        val c = channel / 255.0
        return if (c <= 0.03928) c / 12.92 else ((c + 0.055) / 1.055).pow(2.4)
    }
    return 0.2126 * linear(color.red) + 0.7152 * linear(color.green) + 0.0722 * linear(color.blue)
}

/** WCAG contrast ratio of two luminances, lighter over darker, from 1 to 21. */
private fun contrastRatio(l1: Double, l2: Double): Double =
    (maxOf(l1, l2) + 0.05) / (minOf(l1, l2) + 0.05)
