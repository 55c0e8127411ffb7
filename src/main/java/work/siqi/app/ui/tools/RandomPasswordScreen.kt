/*
 * Builds the random generator screen: a password section (the current password, its options and a
 * batch of five) above a random-integer section. Every option and result lives in a state holder
 * remembered here and handed to the section composables, which read and write the same holders.
 * A first password is generated when the screen opens, and every option change regenerates it
 * through regeneratePassword.
 */
package work.siqi.app.ui.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.GeneratedPassword
import work.siqi.app.core.tools.PasswordAndRandomGenerator
import work.siqi.app.core.tools.PasswordConfig
import work.siqi.app.ui.theme.SiqiListRow
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * 随机数与密码生成器。
 */
@Composable
fun RandomPasswordScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    // The option defaults follow PasswordConfig's defaults.
    val length = remember { mutableIntStateOf(PasswordConfig().length) }
    val includeUpper = remember { mutableStateOf(true) }
    val includeLower = remember { mutableStateOf(true) }
    val includeDigits = remember { mutableStateOf(true) }
    val includeSymbols = remember { mutableStateOf(true) }
    val excludeAmbiguous = remember { mutableStateOf(false) }
    val generatedPassword = remember { mutableStateOf<GeneratedPassword?>(null) }
    val passwordError = remember { mutableStateOf<String?>(null) }
    val batchPasswords = remember { mutableStateOf<List<String>?>(null) }

    val minText = remember { mutableStateOf("1") }
    val maxText = remember { mutableStateOf("100") }
    val countText = remember { mutableStateOf("5") }
    val allowDuplicates = remember { mutableStateOf(true) }
    val randomError = remember { mutableStateOf<String?>(null) }
    val randomNumbers = remember { mutableStateOf<List<Long>>(emptyList()) }
    val randomInputs = remember {
        RandomPasswordInputs(minText, maxText, countText, allowDuplicates, randomError, randomNumbers)
    }

    // The screen opens with a password already generated from the default options.
    LaunchedEffect(Unit) {
        if (generatedPassword.value == null) {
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
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "随机数与密码生成器",
            subtitle = "SecureRandom 安全随机 · 强度熵值评估",
            onNavigateBack = onNavigateBack,
        )
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { SiqiSectionHeader("安全密码") }
            item {
                RandomPasswordPanelItem(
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
            item {
                RandomPasswordControlsItem(
                    length = length,
                    includeUpper = includeUpper,
                    includeLower = includeLower,
                    includeDigits = includeDigits,
                    includeSymbols = includeSymbols,
                    excludeAmbiguous = excludeAmbiguous,
                    generatedPassword = generatedPassword,
                    passwordError = passwordError,
                    batchPasswords = batchPasswords,
                )
            }
            // The batch section appears once the batch button has produced at least one password.
            val batch = batchPasswords.value
            if (!batch.isNullOrEmpty()) {
                item { SiqiSectionHeader("批量生成结果（点击复制）") }
                item {
                    SiqiPanel {
                        batch.forEachIndexed { index, password ->
                            SiqiListRow(
                                title = password,
                                showDivider = index != batch.lastIndex,
                                trailing = {
                                    IconButton(onClick = {
                                        AndroidUiHelper.copyToClipboard(context, "安全密码", password)
                                        onShowMessage("已复制第 ${index + 1} 个密码")
                                    }) {
                                        Icon(Icons.Outlined.ContentCopy, contentDescription = "复制")
                                    }
                                },
                                onClick = {
                                    AndroidUiHelper.copyToClipboard(context, "安全密码", password)
                                    onShowMessage("已复制第 ${index + 1} 个密码")
                                },
                            )
                        }
                    }
                }
            }

            item { SiqiSectionHeader("随机整数") }
            item {
                SiqiPanel {
                    randomInputs.Content()
                }
            }
            if (randomNumbers.value.isNotEmpty()) {
                item {
                    RandomNumbersResult(
                        numbers = randomNumbers.value,
                        onCopy = { text ->
                            AndroidUiHelper.copyToClipboard(context, "随机数", text)
                            onShowMessage("已复制 ${randomNumbers.value.size} 个随机数")
                        },
                    )
                }
            }
            item { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Generates one password from the current option holders and publishes it, clearing any earlier
 * error; a failure (such as no charset selected) keeps the last password and sets the error.
 */
internal fun regeneratePassword(
    length: MutableIntState,
    includeUpper: MutableState<Boolean>,
    includeLower: MutableState<Boolean>,
    includeDigits: MutableState<Boolean>,
    includeSymbols: MutableState<Boolean>,
    excludeAmbiguous: MutableState<Boolean>,
    generatedPassword: MutableState<GeneratedPassword?>,
    passwordError: MutableState<String?>,
) {
    val config = PasswordConfig(
        length = length.intValue,
        includeUpper = includeUpper.value,
        includeLower = includeLower.value,
        includeDigits = includeDigits.value,
        includeSymbols = includeSymbols.value,
        excludeAmbiguous = excludeAmbiguous.value,
    )
    PasswordAndRandomGenerator.generatePassword(config)
        .onSuccess {
            generatedPassword.value = it
            passwordError.value = null
        }
        .onFailure { passwordError.value = it.message ?: "密码生成失败" }
}

/** One option row: a checkbox and its label; tapping the label toggles it too. */
@Composable
internal fun CharsetCheckbox(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onCheckedChange(!checked) },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(label, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Shows the drawn integers in order, separated by commas, with a button copying that text. */
@Composable
private fun RandomNumbersResult(
    numbers: List<Long>,
    onCopy: (String) -> Unit,
) {
    val text = numbers.joinToString(", ")
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("共 ${numbers.size} 个", style = MaterialTheme.typography.titleSmall)
            Text(
                text,
                style = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Monospace),
                color = MaterialTheme.colorScheme.primary,
            )
            OutlinedButton(onClick = { onCopy(text) }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Outlined.ContentCopy, contentDescription = null)
                Text(" 复制全部")
            }
        }
    }
}
