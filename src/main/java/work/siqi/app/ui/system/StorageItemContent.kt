/*
 * Renders one row of a lazy storage list: the entry at the given index becomes a column node that
 * holds a list row and a linear progress bar. The incoming change flags decide whether the whole
 * body is skipped. Otherwise every start call is paired with an end call in reverse order, which
 * keeps the composer's group stack balanced. The click and progress lambdas are stored in the
 * composition and rebuilt only when their own inputs change.
 */
package work.siqi.app.ui.system

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4
import work.siqi.app.core.tools.AndroidUiHelper
import work.siqi.app.data.system.StorageTopEntry
import work.siqi.app.ui.theme.SiqiComponentsKt

// Lazy list item for one storage entry: a column with a list row and a usage bar.
class StorageItemContent(
    private val items: List<StorageTopEntry>,
    private val context: Context,
    private val onShowMessage: (String) -> Unit,
    private val maxBytes: Long
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * The lazy list calls this with the item scope, the item index, the composer and the caller's
     * change flags; an index outside items makes the lookup throw.
     */
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Scope bits 0x6 are kept if the caller set them; otherwise 0x4 is added when the composer
        // sees a new scope and 0x2 when it sees the same one.
        val androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma =
            if ((changed and 0x6) == 0) changed or (if (composer.changed(itemScope)) 0x4 else 0x2) else changed
        // The index uses bits 0x30 the same way, adding 0x20 when it changed and 0x10 when it did
        // not; for example, changed = 0 with nothing new gives 0x2 or 0x10 = 0x12.
        val androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nmb =
            if ((changed and 0x30) == 0) androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma or (if (composer.changed(index)) 0x20 else 0x10)
            else androidx_compose_foundation_lazy_items_anonymous_LazyDsl_kt_428nma

        // Skipping needs the masked bits to be exactly 0x92: both arguments unchanged, bit 0x80
        // set by the caller and bit 0x1 clear. With the 0x12 from above, 0x12 and 0x93 is 0x12, so
        // the body runs.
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
            val entry = items[index]
            composer.startReplaceGroup(-1778583643)
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -483455358,
                "CC(Column)P(2,3,1)86@4330L61,87@4396L133:Column.kt#2w3rfo"
            )
            val columnModifier: Modifier = Modifier
            // The column stacks children from the top and aligns them to the start edge, and its
            // modifier is the bare Modifier.
            val measurePolicy: MeasurePolicy =
                ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -1323940314,
                "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh"
            )
            val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = ComposedModifierKt.materializeModifier(composer, columnModifier)
            val constructor = ComposeUiNode.Constructor
            ComposerKt.sourceInformationMarkerStart(
                composer,
                -692256719,
                "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp"
            )
            // Any applier that is not an Applier means no node can be emitted, so invalidApplier
            // is called before any node work.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // The node is created on the first composition and reused at this slot on later
            // passes.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written only for a new node or a changed hash, so an unchanged row
            // gets no update.
            if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                composer.updateRememberedValue(compositeKeyHash)
                composer.apply(compositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materializedModifier, ComposeUiNode.SetModifier)
            ComposerKt.sourceInformationMarkerStart(composer, -384784025, "C88@4444L9:Column.kt#2w3rfo")

            val name = entry.name
            // Example: pathOrScope "/data" with itemCount 12 gives "/data · 12 项".
            val description = "${entry.pathOrScope} · ${entry.itemCount} 项"
            val sizeLabel = AndroidUiHelper.formatByteSize(entry.sizeBytes)
            composer.startReplaceGroup(1218013101)
            // The plain or operator evaluates every operand, so all three changed calls run on
            // every pass and the slots stay in the same order.
            val updateRememberedValue = if ((composer.changedInstance(context) or
                        composer.changed(entry)) or
                composer.changed(onShowMessage)
            ) true else false
            var rememberedValue = composer.rememberedValue()
            // The click action is rebuilt when context, entry or onShowMessage changed, or when
            // nothing is stored yet.
            if (updateRememberedValue || rememberedValue === Composer.Empty) {
                rememberedValue = StorageClearAction(
                    context = context,
                    entry = entry,
                    onShowMessage = onShowMessage
                )
                composer.updateRememberedValue(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedValue as Function0<Unit>
            composer.endReplaceGroup()
            SiqiComponentsKt.SiqiListRow(
                name, null, description, null, sizeLabel, false, false, null, onClick,
                composer, 1572864, 170
            )

            composer.startReplaceGroup(1218024752)
            // The progress lambda depends only on entry and maxBytes, so a new context or
            // onShowMessage leaves it in place.
            val updateRememberedValue1 =
                composer.changed(entry) or composer.changed(maxBytes)
            var rememberedValue2 = composer.rememberedValue()
            if (updateRememberedValue1 || rememberedValue2 === Composer.Empty) {
                rememberedValue2 = StorageProgressLambda(entry = entry, maxBytes = maxBytes)
                composer.updateRememberedValue(rememberedValue2)
            }
            @Suppress("UNCHECKED_CAST")
            val progress = rememberedValue2 as Function0<Float>
            composer.endReplaceGroup()
            // Only progress and modifier are given; color, track, cap, gap and stop indicator use defaults.
            ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(
                progress,
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                0L, 0L, 0, 0.0f, null,
                composer, 48, 124
            )

            // Closing runs in reverse: the column content marker first, then the node, then the
            // reusable node, layout and column markers, then the group opened before the column.
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
