/*
 * Applies the app theme: picks the light or dark colour scheme from the stored theme mode (or an
 * explicit dark flag) and provides the matching semantic colours (success, warning, terminal,
 * alternate highlight) that the Material scheme has no role for. Screens read those through
 * SiqiThemeTokens.semanticColors.
 */
package work.siqi.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import work.siqi.app.domain.model.ThemeMode

/** Material 配色之外的语义颜色。 */
@Immutable
data class SiqiSemanticColors(
    val success: Color,
    val strongSuccess: Color,
    val warning: Color,
    val terminalBackground: Color,
    val terminalForeground: Color,
    val highlightAltBg: Color,
    val highlightAltFg: Color,
)

private val LightSemanticColors = SiqiSemanticColors(
    success = Color(0xFF2E7D32),
    strongSuccess = Color(0xFF1B5E20),
    warning = Color(0xFFB26A00),
    terminalBackground = Color(0xFF101418),
    terminalForeground = Color(0xFFD8F3DC),
    highlightAltBg = Color(0xFFFFE08A),
    highlightAltFg = Color(0xFF3D2E00),
)

private val DarkSemanticColors = SiqiSemanticColors(
    success = Color(0xFF81C784),
    strongSuccess = Color(0xFFA5D6A7),
    warning = Color(0xFFFFB74D),
    terminalBackground = Color(0xFF0B0E11),
    terminalForeground = Color(0xFFC8E6C9),
    highlightAltBg = Color(0xFF5C4400),
    highlightAltFg = Color(0xFFFFE08A),
)

private val LocalSiqiSemanticColors = staticCompositionLocalOf { LightSemanticColors }

/** 主题令牌入口：在 Composable 中读取当前主题的语义颜色。 */
object SiqiThemeTokens {
    val semanticColors: SiqiSemanticColors
        @Composable
        @ReadOnlyComposable
        get() = LocalSiqiSemanticColors.current
}

/**
 * themeMode decides dark or light against the system setting; a caller that already knows may
 * pass darkTheme directly.
 */
@Composable
fun SiqiTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    darkTheme: Boolean = themeMode.shouldUseDarkTheme(isSystemInDarkTheme()),
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalSiqiSemanticColors provides if (darkTheme) DarkSemanticColors else LightSemanticColors,
    ) {
        MaterialTheme(
            colorScheme = if (darkTheme) siqiDarkColorScheme else siqiLightColorScheme,
            content = content,
        )
    }
}
