/*
 * A Compose screen that converts a number between units of one category, with two linked input
 * fields and a list giving the number in every unit of that category. All state lives in
 * UnitConverterScreen. Most of it is keyed on the selected category, so picking a chip resets the
 * units to the category's default pair and the text to "1" with its conversion. An edit in either
 * field goes through recalcFromA or recalcFromB, which store the edited text and overwrite the
 * other field. The list is always derived from the upper field. UnitInputBlock draws one field; it
 * holds only its own menu-open flag and reports edits, unit picks and copy taps through callbacks.
 */
package work.siqi.app.ui.tools

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.UnitCategory
import work.siqi.app.core.tools.UnitConverter
import work.siqi.app.core.tools.UnitItem
import work.siqi.app.ui.theme.SiqiTopBar

/**
 * Each copy action writes plain text to the system clipboard and then passes a fixed confirmation
 * string to onShowMessage; onNavigateBack goes only to the top bar.
 */
@Composable
fun UnitConverterScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    val context = LocalContext.current
    // This is the only state remembered without a key; every keyed remember below resets when it
    // changes.
    var category by remember { mutableStateOf(UnitCategory.LENGTH) }
    // The unit list is fetched again only when the category changes, not on every recomposition.
    val units = remember(category) { UnitConverter.unitsFor(category) }
    // defaultPair is called separately for each side, so both units come from the same pair on
    // each category change.
    var fromUnit by remember(category) { mutableStateOf(UnitConverter.defaultPair(category).first) }
    var toUnit by remember(category) { mutableStateOf(UnitConverter.defaultPair(category).second) }
    var fromText by remember(category) { mutableStateOf("1") }
    // The lower text starts as the conversion of 1.0, so the two fields agree on first show; for a
    // default pair (A, B) it holds formatValue(convert(1.0, A, B)).
    var toText by remember(category) {
        val pair = UnitConverter.defaultPair(category)
        mutableStateOf(UnitConverter.formatValue(UnitConverter.convert(1.0, pair.first, pair.second)))
    }

    // Stores the edited upper value and recomputes the lower one; blank or invalid input clears it.
    fun recalcFromA(value: String, unitA: UnitItem = fromUnit, unitB: UnitItem = toUnit) {
        // The raw text is stored untrimmed so the field shows exactly what was typed; only the
        // parse trims.
        fromText = value
        val v = value.trim().toDoubleOrNull()
        toText = if (v != null) UnitConverter.formatValue(UnitConverter.convert(v, unitA, unitB)) else ""
    }

    // Stores the edited lower value and recomputes the upper one; blank or invalid input clears it.
    fun recalcFromB(value: String, unitA: UnitItem = toUnit, unitB: UnitItem = fromUnit) {
        // The parameter defaults are reversed relative to recalcFromA, so the value converts from
        // toUnit back to fromUnit.
        toText = value
        val v = value.trim().toDoubleOrNull()
        fromText = if (v != null) UnitConverter.formatValue(UnitConverter.convert(v, unitA, unitB)) else ""
    }

    Column(modifier = Modifier.fillMaxSize()) {
        SiqiTopBar(
            title = "单位换算器",
            subtitle = "内置 8 大类换算表 · 双向实时同步",
            onBack = onNavigateBack,
        )

        // The chip row scrolls sideways so that every category stays reachable on narrow screens.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Tapping a chip only sets category; the keyed remember blocks above then rebuild
            // units, unit choices and both texts.
            UnitCategory.entries.forEach { item ->
                FilterChip(
                    selected = category == item,
                    onClick = { category = item },
                    label = { Text(item.label) },
                )
            }
        }

        // Parsed once per recomposition for the list rows. It reads only the upper text, so after
        // an edit in the lower field the list follows the formatted value that recalcFromB wrote
        // back, not the typed one.
        val resolvedFrom = fromText.trim().toDoubleOrNull()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Picking a new upper unit keeps the upper text and recomputes the lower one.
                    // The copy button copies the upper text exactly as typed.
                    UnitInputBlock(
                        label = "输入",
                        value = fromText,
                        selectedUnit = fromUnit,
                        availableUnits = units,
                        onValueChange = { value -> recalcFromA(value) },
                        onSelectUnit = {
                            fromUnit = it
                            recalcFromA(fromText, it, toUnit)
                        },
                        onCopy = {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("unit", fromText))
                            onShowMessage("已复制")
                        },
                    )
                    // The swap keeps the upper number but gives it the former lower unit, then
                    // recomputes the lower side. Example: upper "2" in X and lower in Y become
                    // upper "2" in Y and lower formatValue(convert(2, Y, X)). The text is trimmed
                    // first, so surrounding spaces are dropped.
                    OutlinedButton(onClick = {
                        val tmpUnit = fromUnit
                        fromUnit = toUnit
                        toUnit = tmpUnit
                        val value = fromText.trim()
                        fromText = value
                        toText = value
                        recalcFromA(value, fromUnit, toUnit)
                    }) {
                        Icon(Icons.Outlined.SwapHoriz, null)
                        // The padding on an empty Spacer only adds a 6dp gap between the icon and
                        // the label.
                        Spacer(Modifier.padding(start = 6.dp))
                        Text("交换单位")
                    }
                    // Edits here flow back through recalcFromB. A change of the lower unit still
                    // recomputes from the upper text, so after any unit pick the upper value is
                    // the one kept.
                    UnitInputBlock(
                        label = "换算结果",
                        value = toText,
                        selectedUnit = toUnit,
                        availableUnits = units,
                        onValueChange = { value -> recalcFromB(value) },
                        onSelectUnit = {
                            toUnit = it
                            recalcFromA(fromText, fromUnit, it)
                        },
                        onCopy = {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("unit", toText))
                            onShowMessage("已复制")
                        },
                    )
                }
            }
            // Shows the raw upper text even when it does not parse, in which case every row below
            // is blank.
            item {
                Text(
                    "$fromText ${fromUnit.symbol} =",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // Rows are keyed by unit id. Each row converts the parsed upper value from fromUnit
            // into its own unit, so the row for fromUnit repeats the input.
            items(units, key = { it.id }) { unit ->
                val converted = if (resolvedFrom != null) {
                    UnitConverter.formatValue(UnitConverter.convert(resolvedFrom, fromUnit, unit))
                } else {
                    ""
                }
                // Tapping a row copies its formatted result, which is an empty string when the
                // input does not parse.
                ListItem(
                    headlineContent = { Text("${unit.name} (${unit.symbol})") },
                    trailingContent = { Text(converted) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(ClipData.newPlainText("unit", converted))
                            onShowMessage("已复制")
                        },
                )
                HorizontalDivider()
            }
            // An empty box with bottom padding leaves 32dp of space after the last row.
            item { Box(modifier = Modifier.padding(bottom = 32.dp)) }
        }
    }
}

/**
 * Shows a label, a unit dropdown and a single-line text field with a copy icon. It does not store
 * the text or the unit itself; both come in as parameters and changes go out as callbacks.
 */
@Composable
internal fun UnitInputBlock(
    label: String,
    value: String,
    selectedUnit: UnitItem,
    availableUnits: List<UnitItem>,
    onValueChange: (String) -> Unit,
    onSelectUnit: (UnitItem) -> Unit,
    onCopy: () -> Unit,
) {
    // The menu flag is remembered per call site, so the two blocks open their menus independently.
    var expanded by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Box {
                OutlinedButton(onClick = { expanded = true }) {
                    Text("${selectedUnit.name} (${selectedUnit.symbol})")
                    Icon(Icons.Outlined.ArrowDropDown, null)
                }
                // Choosing an item reports the unit first and then closes the menu; tapping
                // outside only closes it.
                DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                    availableUnits.forEach { unit ->
                        DropdownMenuItem(
                            text = { Text("${unit.name} (${unit.symbol})") },
                            onClick = {
                                onSelectUnit(unit)
                                expanded = false
                            },
                        )
                    }
                }
            }
        }
        // The field is controlled, so its text changes only when the caller updates value in
        // onValueChange. The decimal keyboard type is only a hint, so unparsable text can still
        // arrive and is handled by the caller's parse.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
            trailingIcon = {
                IconButton(onClick = onCopy) {
                    Icon(Icons.Outlined.ContentCopy, null)
                }
            },
        )
    }
}
