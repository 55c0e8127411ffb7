/*
 * Keeps reusable composable content lambdas for the adaptive scaffold in one object, so each
 * lambda is created once rather than rebuilt on every recomposition.
 */
package work.siqi.app.ui.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object AdaptiveScaffoldSingletons {
    // Navigation rail header
    internal val `lambda-1`: @Composable ColumnScope.() -> Unit = {
        Text(
            "思祈",
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall
        )
    }
    /**
     * Button-style label that points to the appearance and provider settings; its RowScope
     * receiver means it fills a row-based content slot.
     */
    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("前往外观与服务商设置", style = MaterialTheme.typography.labelLarge)
    }
    /**
     * Same label style, pointing to provider and model management instead.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("前往供应商与模型管理", style = MaterialTheme.typography.labelLarge)
    }
}
