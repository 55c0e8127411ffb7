/*
 * Orders advice items by a supplied comparator, and only when it reports a tie, by lastUsedMillis
 * with the most recent first.
 */
package work.siqi.app.data.system

internal class ThenByLastUsedComparator(
        private val previous: Comparator<MemoryAdviceItem>
    ) : Comparator<MemoryAdviceItem> {
        override fun compare(o1: MemoryAdviceItem, o2: MemoryAdviceItem): Int {
            val result = previous.compare(o1, o2)
            return if (result != 0) result else compareValues(o2.lastUsedMillis, o1.lastUsedMillis)
        }
    }
