/*
 * Wraps the password display content in a themed panel as one lazy list item. It forwards every
 * option state, along with the generated-password and error holders, without changing them, so the
 * content works on the caller's own state objects.
 */
package work.siqi.app.ui.tools

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import work.siqi.app.core.tools.GeneratedPassword
import work.siqi.app.ui.theme.SiqiPanel

@Suppress("FunctionName")
@Composable
internal fun LazyItemScope.RandomPasswordPanelItem(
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
    SiqiPanel {
        // All ten arguments pass straight through by name. The states go in as mutable holders
        // rather than plain values, so the content reads, and can write, the same instances the
        // caller owns.
        RandomPasswordContent(
            generatedPassword = generatedPassword,
            passwordError = passwordError,
            context = context,
            onShowMessage = onShowMessage,
            length = length,
            includeUpper = includeUpper,
            includeLower = includeLower,
            includeDigits = includeDigits,
            includeSymbols = includeSymbols,
            excludeAmbiguous = excludeAmbiguous,
        )
    }
}
