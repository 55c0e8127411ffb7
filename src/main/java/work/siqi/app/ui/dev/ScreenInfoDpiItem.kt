/*
 * Renders one section of a developer screen where the user picks a dpi from chips and converts
 * between dp and px and between sp and px. The chip row passes the device metrics, all four text
 * states and the chosen dpi to updateDpi. ScreenInfoScreenContent reads and writes those same
 * states together with the active densities. Render is a LazyItemScope extension, so it must be
 * called from inside a lazy list item.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.ScreenMetricsCalculator
import work.siqi.app.core.tools.UnitConverter
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader

/**
 * The caller owns selectedDpi and the four text states and shares them by reference, so writes
 * from the chips and from the panel are seen everywhere. activeDensity and activeScaledDensity are
 * plain vals fixed at construction, so a new instance is needed for them to change.
 */
internal class ScreenInfoDpiItem(
    private val actualDpi: Int,
    private val actualDensity: Float,
    private val fontScale: Float,
    private val selectedDpi: MutableIntState,
    private val dpInput: MutableState<String>,
    private val pxInput: MutableState<String>,
    private val spInput: MutableState<String>,
    private val spPxInput: MutableState<String>,
    private val activeDensity: Float,
    private val activeScaledDensity: Float,
) {
    @Composable
    fun LazyItemScope.Render() {
        SiqiSectionHeader(title = "dp ↔ px 与 sp ↔ px 实时双向换算")
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The row scrolls sideways so that all six chips stay reachable on narrow screens
            // instead of being squeezed.
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // These are pairs of dpi and label. On a 480 dpi device, "本机(480)" and
                // "xxhdpi(480)" share the key 480. distinctBy keeps the first pair, so the device
                // label wins, and only one chip can match selectedDpi.
                val providers =
                    listOf(
                        actualDpi to "本机($actualDpi)",
                        160 to "mdpi(160)",
                        240 to "hdpi(240)",
                        320 to "xhdpi(320)",
                        480 to "xxhdpi(480)",
                        640 to "xxxhdpi(640)",
                    )
                // The device's own dpi may equal one of the presets; show it only once.
                providers.distinctBy { it.first }.forEach { (dpi, label) ->
                    FilterChip(
                        selected = selectedDpi.intValue == dpi,
                        onClick = { updateDpi(actualDpi, actualDensity, fontScale, selectedDpi, dpInput, pxInput, spInput, spPxInput, dpi) },
                        label = { ScreenInfoChipLabel(label) },
                    )
                }
            }

            SiqiPanel {
                // The panel gets the same state objects as the chips, so a dpi change and typed
                // values stay in step.
                ScreenInfoScreenContent(
                    activeDensity = activeDensity,
                    selectedDpi = selectedDpi,
                    dpInput = dpInput,
                    pxInput = pxInput,
                    activeScaledDensity = activeScaledDensity,
                    spInput = spInput,
                    spPxInput = spPxInput,
                ).Content()
            }
        }
        // The spacer leaves a trailing gap before the next list item.
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
private fun ScreenInfoChipLabel(label: String) {
    Text(label)
}

/**
 * Selects a simulated dpi and recomputes both px fields from the current dp and sp text with the
 * new density; the device's own dpi keeps its real density. Text that does not parse leaves its px
 * field unchanged.
 */
internal fun updateDpi(
    actualDpi: Int,
    actualDensity: Float,
    fontScale: Float,
    selectedDpi: MutableIntState,
    dpInput: MutableState<String>,
    pxInput: MutableState<String>,
    spInput: MutableState<String>,
    spPxInput: MutableState<String>,
    dpi: Int,
) {
    selectedDpi.intValue = dpi
    val density = if (dpi == actualDpi) actualDensity else ScreenMetricsCalculator.densityFromDpi(dpi)
    val scaledDensity = density * fontScale
    dpInput.value.trim().toDoubleOrNull()?.let {
        pxInput.value = UnitConverter.formatValue(ScreenMetricsCalculator.dpToPx(it, density))
    }
    spInput.value.trim().toDoubleOrNull()?.let {
        spPxInput.value = UnitConverter.formatValue(ScreenMetricsCalculator.spToPx(it, scaledDensity))
    }
}
