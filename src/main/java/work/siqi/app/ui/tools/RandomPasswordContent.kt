/*
 * Renders a password generator panel whose state is all owned by the caller and passed in as state
 * holders. When a password exists, it shows the password with its strength tag, entropy figure and
 * a strength-colored progress bar. Any error text is shown below that. The regenerate button hands
 * every option holder and both output holders to regeneratePassword. The copy button sends the
 * current password to the clipboard and then reports it through onShowMessage.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import java.util.Locale
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.GeneratedPassword
import work.siqi.app.core.tools.PasswordStrength
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiThemeTokens

/**
 * This composable never writes these holders itself; it recomposes whenever the caller or
 * regeneratePassword changes them.
 */
@Composable
internal fun RandomPasswordContent(
    generatedPassword: MutableState<GeneratedPassword?>,
    passwordError: MutableState<String?>,
    context: Context,
    onShowMessage: (String) -> Unit,
    length: MutableIntState,
    includeUpper: MutableState<Boolean>,
    includeLower: MutableState<Boolean>,
    includeDigits: MutableState<Boolean>,
    includeSymbols: MutableState<Boolean>,
    excludeAmbiguous: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The value is read once into a local so the non-null check can smart cast; a MutableState
        // property could not be smart cast across the block.
        val latestPassword = generatedPassword.value
        if (latestPassword != null) {
            Text(
                text = latestPassword.value,
                style = MaterialTheme.typography.titleLarge.copy(fontFamily = FontFamily.Monospace),
                color = MaterialTheme.colorScheme.primary,
            )
            val brand = SiqiThemeTokens.semanticColors
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SiqiStatusTag(
                    text = "强度：${latestPassword.strength.label}",
                )
                // Locale.US keeps a decimal point whatever the device locale is, and %.1f keeps
                // one decimal, so an entropy of 65.54 shows as 65.5.
                Text(
                    "信息熵 ≈ ${"%.1f".format(Locale.US, latestPassword.entropyBits)} bits（字符池 ${latestPassword.poolSize}）",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The bar's fill comes from strength.score, and its color comes from the strength.
            LinearProgressIndicator(
                progress = { latestPassword.strength.score },
                modifier = Modifier.fillMaxWidth(),
                color = when (latestPassword.strength) {
                    PasswordStrength.WEAK -> MaterialTheme.colorScheme.error
                    PasswordStrength.MEDIUM -> brand.warning
                    PasswordStrength.STRONG -> brand.success
                    PasswordStrength.VERY_STRONG -> brand.strongSuccess
                },
            )
        }
        // This check is independent of the password block, so an error and an earlier password can
        // appear together if both holders are set. The elvis below is needed because the holder is
        // read again.
        if (passwordError.value != null) {
            Text(
                passwordError.value ?: "",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons use weight(1f), so they split the row width equally.
            Button(
                onClick = {
                    regeneratePassword(
                        length = length,
                        includeUpper = includeUpper,
                        includeLower = includeLower,
                        includeDigits = includeDigits,
                        includeSymbols = includeSymbols,
                        excludeAmbiguous = excludeAmbiguous,
                        generatedPassword = generatedPassword,
                        passwordError = passwordError,
                    )
                },
                modifier = Modifier.weight(1f),
            ) { Text("重新随机") }
            // The password is read from state at click time rather than from the value captured
            // during composition. With no password yet, the click does nothing and no message is
            // shown.
            OutlinedButton(
                onClick = {
                    val value = generatedPassword.value?.value
                    if (value != null) {
                        // The message is shown only after the copy helper is called.
                        AndroidUiHelper.copyToClipboard(context, "安全密码", value)
                        onShowMessage("已复制安全密码")
                    }
                },
                modifier = Modifier.weight(1f),
            ) { Text("复制密码") }
        }
    }
}
