/*
 * Renders one permission check in a lazy list. The item at the given index becomes a list row with
 * its title, description and status label, plus a click action. The action is stored by the
 * composer and rebuilt when the item, context, item scope, onShowMessage or onOpenDev changes.
 * Unlike the app and storage rows, the action also receives the item scope, so a change of scope
 * can rebuild it as well.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import work.siqi.app.data.system.AppPermissionCheckItem
import work.siqi.app.ui.theme.SiqiComponentsKt

// Lazy list item for one permission check.
class PermissionItemContent(
    private val items: List<AppPermissionCheckItem>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
    private val onOpenDev: () -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var localChanged = changed

        // Scope bits 0x6 are kept from the caller or set to 0x4 for a new scope and 0x2 for the
        // same one; the index follows at 0x30 with 0x20 or 0x10.
        val androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma =
            if ((localChanged and 0x6) == 0) localChanged or (if (composer.changed(itemScope)) 0x4 else 0x2) else localChanged

        val androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb =
            if ((localChanged and 0x30) == 0) androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma or (if (composer.changed(index)) 0x20 else 0x10) else androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma

        // The row is skipped only when the masked flags equal 0x92 and the composer allows
        // skipping.
        if ((androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -632812321,
                    androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }

            val item = items[index]
            composer.startReplaceGroup(-1768320814)
            val title = item.title
            val description = item.description
            val statusLabel = item.statusLabel

            composer.startReplaceGroup(-57034512)

            // Scope examples: bits 0x4 make the second test true; with 0x2, (0x2 xor 6) = 4 is not
            // above 4 and 0x2 is not 4, so the scope adds nothing; with 0x8 also set, 0xa xor 6 =
            // 0xc, so composer.changed(itemScope) decides.
            val rememberedValue = kotlin.run {
                // The scope counts as changed unless its stability bits say it is unchanged.
                val changedInstance = (composer.changed(item) or
                        composer.changedInstance(context) or
                        (((((androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb and 0xe) xor 6) > 4 &&
                                composer.changed(itemScope)) ||
                                (androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb and 6) == 4)) or
                        composer.changed(onShowMessage) or
                        composer.changed(onOpenDev))
                var value = composer.rememberedValue()
                // The action is rebuilt on any input change, or when nothing is stored yet at this
                // slot.
                if (changedInstance || value === Composer.Empty) {
                    value = PermissionActionLambda(
                        item = item,
                        context = context,
                        itemScope = itemScope,
                        onShowMessage = onShowMessage,
                        onOpenDev = onOpenDev
                    )
                    composer.updateRememberedValue(value)
                }
                value
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedValue as Function0<Unit>

            composer.endReplaceGroup()
            SiqiComponentsKt.SiqiListRow(
                title, null, description, null, statusLabel, true, false, null, onClick,
                composer, 196608, 202
            )

            // Closes the group opened before the title; the inner group opened for the click
            // action was closed before the row.
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
