/*
 * Chooses a single hint line for the API key field from three inputs.
 */
package work.siqi.app.ui.providers

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import work.siqi.app.domain.model.ProviderConfig

@Composable
internal fun ApiKeyHint(
    initial: ProviderConfig?,
    apiKeyInput: MutableState<String>,
    clearExistingKey: MutableState<Boolean>,
) {
    Text(
        text = when {
            apiKeyInput.value.isNotBlank() -> "保存时将立即加密落库，绝不以明文存储"
            // Reached only with blank input, a stored key and no clear request; a null initial
            // falls to the else hint.
            initial?.hasApiKey == true && !clearExistingKey.value -> "当前已加密保存：${initial.maskedApiKey}"
            else -> "提示：API Key 不能为空，否则无法调用远端真实接口"
        },
        style = MaterialTheme.typography.labelSmall,
    )
}
