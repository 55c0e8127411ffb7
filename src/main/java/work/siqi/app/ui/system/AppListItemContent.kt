/*
 * Renders one installed app in a lazy list. The app at the given index becomes a list row with its
 * name, a two-line package and version description, a system or user status, a details slot and a
 * click action. The details content is handed to the composer as a composable lambda. The click
 * action is stored and rebuilt only when context, app or onShowMessage changes. The change flags
 * for scope and index decide whether the row is skipped entirely.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.InstalledAppInfo
import work.siqi.app.ui.theme.SiqiComponentsKt

// Lazy list item for one installed app.
class AppListItemContent(
    private val items: List<InstalledAppInfo>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma = changed
        // Scope bits 0x6 come from changed when the caller set them; otherwise 0x4 is added for a
        // new scope and 0x2 for the same one.
        val androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb =
            if ((androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma and 0x6) == 0) androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma or (if (composer.changed(
                    itemScope
                )
            ) 0x4 else 0x2) else androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma
        // The 0x30 test reads the original changed, but the scope step touches only bits 0x6, so
        // the result is the same; an unchanged index adds 0x10.
        val androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmc =
            if ((androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma and 0x30) == 0) androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb or (if (composer.changed(
                    index
                )
            ) 0x20 else 0x10) else androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb

        // Example: changed = 0x92 keeps both caller bits, so the flags stay 0x92 and the row is
        // skipped whenever the composer is skipping.
        if ((androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmc and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -632812321,
                    androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmc,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }

            val app = items[index]

            composer.startReplaceGroup(-889781966)
            val title = app.appName
            // Example: packageName "a.b", versionName "1.0" and versionCode 3 give "a.b" on the
            // first line and "版本 1.0 (3) · APK " followed by the formatted size on the second.
            val description =
                "${app.packageName}\n版本 ${app.versionName} (${app.versionCode}) · APK ${AndroidUiHelper.formatByteSize(app.apkSizeBytes)}"
            val status = if (app.isSystemApp) "系统" else "用户"
            // A new AppInfoDetailLambda is built on every pass and passed to
            // rememberComposableLambda, which is keyed to this call site.
            val details = ComposableLambdaKt.rememberComposableLambda(
                1558438487,
                true,
                AppInfoDetailLambda(
                    app = app,
                    context = context,
                    onShowMessage = onShowMessage
                ),
                composer,
                54
            )

            composer.startReplaceGroup(1218232611)
            // The plain or operator evaluates every operand, so all three changed calls run on
            // every pass in a fixed order.
            val orRememberedValue = composer.changedInstance(context) or
                composer.changed(app) or
                composer.changed(onShowMessage)

            var rememberedValue = composer.rememberedValue()
            // The action is rebuilt on any input change, or when nothing is stored yet.
            if (orRememberedValue || rememberedValue === Composer.Empty) {
                rememberedValue = AppInfoActionLambda(
                    context = context,
                    app = app,
                    onShowMessage = onShowMessage
                )
                composer.updateRememberedValue(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedValue as Function0<Unit>
            composer.endReplaceGroup()
            SiqiComponentsKt.SiqiListRow(
                title, null, description, null, status, false, false, details, onClick,
                composer, 12582912, 106
            )
            // Closes the group opened before the title was read; the inner group for the click
            // action was already closed before the row.
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
