/*
 * Shows a live regex tester screen in which editable pattern, sample text, replacement and three
 * flag toggles are held as remembered state and passed to RegexTesterEngine.evaluate on every
 * change. The evaluation result feeds an annotated copy of the sample, with each in-range match
 * styled in alternating colors. A lazy list then stacks the input editors, a result card, a
 * per-match list shown only for a valid result with at least one match, and a footer.
 */
package work.siqi.app.ui.dev

import android.content.Context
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
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.core.tools.RegexEvalResult
import work.siqi.app.core.tools.RegexTesterEngine
import work.siqi.app.ui.theme.SiqiPanel
import work.siqi.app.ui.theme.SiqiSectionHeader
import work.siqi.app.ui.theme.SiqiStatusTag
import work.siqi.app.ui.theme.SiqiTopBar
import work.siqi.app.ui.theme.SiqiThemeTokens

@Composable
fun RegexTesterScreen(
    onNavigateBack: () -> Unit,
    onShowMessage: (String) -> Unit
) {
    val context = LocalContext.current
    // Each input is a MutableState holder rather than a plain value, so the child editors can
    // write back into it directly.
    val pattern = remember { mutableStateOf("(\\w+)@([\\w.-]+\\.[A-Za-z]{2,})") }
    val sample = remember {
        mutableStateOf(
            "联系邮箱：dev@demo.example 或 support@example.org，非法地址 foo@bar。"
        )
    }
    val replacement = remember { mutableStateOf("") }
    val ignoreCase = remember { mutableStateOf(true) }
    val multiLine = remember { mutableStateOf(true) }
    val dotMatchesAll = remember { mutableStateOf(false) }

    // Keyed on all six inputs, so any edit or toggle reruns evaluate during recomposition, while
    // unrelated recompositions reuse the previous result.
    val result = remember(
        pattern.value,
        sample.value,
        ignoreCase.value,
        multiLine.value,
        dotMatchesAll.value,
        replacement.value
    ) {
        RegexTesterEngine.evaluate(
            pattern = pattern.value,
            input = sample.value,
            ignoreCase = ignoreCase.value,
            multiline = multiLine.value,
            dotMatchesAll = dotMatchesAll.value,
            replacement = replacement.value.ifEmpty { null }
        )
    }

    // 高亮构建配色（Compose 上下文外取出来避免 remember 时调用 Composable 属性）
    val primaryContainer = MaterialTheme.colorScheme.primaryContainer
    val onPrimaryContainer = MaterialTheme.colorScheme.onPrimaryContainer
    val semanticColors = SiqiThemeTokens.semanticColors

    // The theme colors are part of the key, so a theme switch rebuilds the styled text even when
    // the sample and result are unchanged.
    val highlighted = remember(sample.value, result, primaryContainer, onPrimaryContainer, semanticColors) {
        buildAnnotatedString {
            append(sample.value)
            // Any result other than Valid leaves the sample appended with no styles at all.
            val r = result as? RegexEvalResult.Valid ?: return@buildAnnotatedString
            r.matches.forEachIndexed { idx, m ->
                if (m.start in 0..sample.value.length && m.endExclusive in m.start..sample.value.length) {
                    // Even-indexed matches use the primary container pair and odd ones use the
                    // alternate pair, so adjacent matches 0, 1, 2 read as primary, alternate,
                    // primary.
                    val (bg, fg) = if (idx % 2 == 0) {
                        primaryContainer to onPrimaryContainer
                    } else {
                        semanticColors.highlightAltBg to semanticColors.highlightAltFg
                    }
                    addStyle(
                        SpanStyle(
                            background = bg,
                            color = fg,
                            fontWeight = FontWeight.SemiBold
                        ),
                        m.start,
                        m.endExclusive
                    )
                }
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SiqiTopBar(
            title = "正则表达式测试器",
            subtitle = "实时匹配高亮 · 捕获组 · 替换预览",
            onNavigateBack = onNavigateBack
        )
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                // Passing the holders themselves lets edits update state here, which changes the
                // remember keys and triggers re-evaluation.
                RegexTesterInputs(
                    pattern = pattern,
                    sample = sample,
                    replacement = replacement,
                    ignoreCase = ignoreCase,
                    multiLine = multiLine,
                    dotMatchesAll = dotMatchesAll
                )
            }
            item {
                RegexResultCard(
                    result = result,
                    highlighted = highlighted,
                    context = context,
                    onShowMessage = onShowMessage
                )
            }
            // The header and rows appear only for a valid result with at least one match, so an
            // invalid pattern or an empty match list shows just the result card.
            if (result is RegexEvalResult.Valid && (result as RegexEvalResult.Valid).matches.isNotEmpty()) {
                item {
                    MatchesHeader()
                }
                // Each row key combines matchIndex and start, so rows keep their identity across
                // re-evaluations.
                val matches = (result as RegexEvalResult.Valid).matches
                items(
                    count = matches.size,
                    key = { "${matches[it].matchIndex}_${matches[it].start}" }
                ) { index ->
                    RegexMatchItemContent(
                        items = matches,
                        index = index,
                        context = context,
                        onShowMessage = onShowMessage
                    )
                }
            }
            // The footer is always the last list item, whatever the result.
            item {
                RegexFooter()
            }
        }
    }
}

/** Pattern, sample and replacement editors plus the three flag chips, all writing to the holders. */
@Composable
private fun RegexTesterInputs(
    pattern: MutableState<String>,
    sample: MutableState<String>,
    replacement: MutableState<String>,
    ignoreCase: MutableState<Boolean>,
    multiLine: MutableState<Boolean>,
    dotMatchesAll: MutableState<Boolean>,
) {
    val mono = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedTextField(
                value = pattern.value,
                onValueChange = { pattern.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("正则表达式") },
                singleLine = true,
                textStyle = mono
            )
            OutlinedTextField(
                value = sample.value,
                onValueChange = { sample.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("测试文本") },
                minLines = 3,
                maxLines = 8
            )
            OutlinedTextField(
                value = replacement.value,
                onValueChange = { replacement.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("替换模板（可用 \$1 引用捕获组，留空不替换）") },
                singleLine = true,
                textStyle = mono
            )
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                FilterChip(
                    selected = ignoreCase.value,
                    onClick = { ignoreCase.value = !ignoreCase.value },
                    label = { Text("忽略大小写 i") }
                )
                FilterChip(
                    selected = multiLine.value,
                    onClick = { multiLine.value = !multiLine.value },
                    label = { Text("多行 m") }
                )
                FilterChip(
                    selected = dotMatchesAll.value,
                    onClick = { dotMatchesAll.value = !dotMatchesAll.value },
                    label = { Text(". 匹配换行 s") }
                )
            }
        }
    }
}

/**
 * The evaluation result: the syntax error for an invalid pattern, otherwise the match count, the
 * highlighted sample and, when a replacement was given, the replaced text with a copy action.
 */
@Composable
private fun RegexResultCard(
    result: RegexEvalResult,
    highlighted: AnnotatedString,
    context: Context,
    onShowMessage: (String) -> Unit
) {
    SiqiPanel {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            when (result) {
                is RegexEvalResult.Invalid -> {
                    SiqiStatusTag("语法错误", containerColor = MaterialTheme.colorScheme.errorContainer)
                    Text(result.message, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                is RegexEvalResult.Valid -> {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("匹配结果", style = MaterialTheme.typography.titleSmall)
                        SiqiStatusTag("共 ${result.matches.size} 处")
                    }
                    SelectionContainer {
                        Text(highlighted, style = MaterialTheme.typography.bodyMedium)
                    }
                    result.replaced?.let { replaced ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("替换预览", style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                            TextButton(
                                onClick = {
                                    AndroidUiHelper.copyToClipboard(context, "正则替换结果", replaced)
                                    onShowMessage("已复制替换结果")
                                }
                            ) { Text("复制") }
                        }
                        SelectionContainer {
                            Text(
                                replaced,
                                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MatchesHeader() {
    SiqiSectionHeader("匹配明细（点击复制匹配文本）")
}

@Composable
private fun RegexFooter() {
    Text(
        "基于 Kotlin Regex（java.util.regex）实时求值，最多列出前 500 处匹配；空捕获组显示为 null。",
        modifier = Modifier.padding(horizontal = 4.dp),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    Spacer(Modifier.height(24.dp))
}
