/*
 * Shows a color editor inside a lazy list item, with a hex text field and four channel sliders
 * that edit the same color. All state belongs to the caller and is passed in as mutable holders,
 * so this function only reads and writes them. Typing a hex value parses it and, if it is valid,
 * pushes the result into the R, G, B and A holders. Moving a slider sends all four channel values
 * to syncFromRgba together with the hex and error holders.
 */
package work.siqi.app.ui.dev

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

import work.siqi.app.core.tools.ColorConverter
import work.siqi.app.ui.theme.SiqiChannelBlue
import work.siqi.app.ui.theme.SiqiChannelGreen
import work.siqi.app.ui.theme.SiqiChannelRed
import work.siqi.app.ui.theme.SiqiPanel

@Composable
internal fun LazyItemScope.ColorToolItem(
    hexInputState: MutableState<String>,
    hexErrorState: MutableState<String?>,
    rState: MutableIntState,
    gState: MutableIntState,
    bState: MutableIntState,
    aState: MutableIntState,
) {
    // These local names are plain aliases, so every read and write still goes to the caller's
    // state objects.
    val hexInput = hexInputState
    val hexError = hexErrorState
    val r = rState
    val g = gState
    val b = bState
    val a = aState
    SiqiPanel {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Reading both values here, inside the composable, makes the panel recompose whenever
            // the text or the error changes.
            val currentHex = hexInput.value
            val errorMsg = hexError.value
            // A null error gives a null supporting slot, so the field shows no hint row; the
            // isError flag below is derived from the same value.
            val supportingCb: (@Composable () -> Unit)? = errorMsg?.let { message -> { Text(message) } }
            val textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
            // A valid hex value updates all four channels; anything else only shows the format hint
            val onHexChange: (String) -> Unit = { value ->
                hexInput.value = value
                ColorConverter.parseHex(value)?.let { color ->
                    r.intValue = color.red
                    g.intValue = color.green
                    b.intValue = color.blue
                    a.intValue = color.alpha
                    hexError.value = null
                } ?: run { hexError.value = "支持 #RGB / #ARGB / #RRGGBB / #AARRGGBB 格式" }
            }
            // The field is controlled: it only shows what currentHex holds, and every edit goes
            // through onHexChange.
            OutlinedTextField(
                value = currentHex,
                onValueChange = onHexChange,
                modifier = Modifier.fillMaxWidth(),
                textStyle = textStyle,
                label = { Text("HEX") },
                supportingText = supportingCb,
                isError = errorMsg != null,
                singleLine = true,
            )
            // Each callback puts the new value in its own channel's position and reads the other
            // channels at call time. For example, dragging G to 128 while R=255, B=0 and A=255
            // calls syncFromRgba with 255, 128, 0, 255.
            val redValue = r.intValue
            val onRedChange: (Int) -> Unit = {
                syncFromRgba(
                    r, g, b, a, hexInput, hexError,
                    it, g.intValue, b.intValue, a.intValue
                )
            }
            ChannelSlider("R (红)", redValue, SiqiChannelRed, onRedChange)
            val greenValue = g.intValue
            val onGreenChange: (Int) -> Unit = {
                syncFromRgba(
                    r, g, b, a, hexInput, hexError,
                    r.intValue, it, b.intValue, a.intValue
                )
            }
            ChannelSlider("G (绿)", greenValue, SiqiChannelGreen, onGreenChange)
            val blueValue = b.intValue
            val onBlueChange: (Int) -> Unit = {
                syncFromRgba(
                    r, g, b, a, hexInput, hexError,
                    r.intValue, g.intValue, it, a.intValue
                )
            }
            ChannelSlider("B (蓝)", blueValue, SiqiChannelBlue, onBlueChange)
            val alphaValue = a.intValue
            val onAlphaChange: (Int) -> Unit = {
                syncFromRgba(
                    r, g, b, a, hexInput, hexError,
                    r.intValue, g.intValue, b.intValue, it
                )
            }
            // Alpha has no dedicated channel color, so its slider takes the theme's secondary
            // color.
            ChannelSlider("A (透明度)", alphaValue, MaterialTheme.colorScheme.secondary, onAlphaChange)
        }
    }
}
