/*
 * Orders advice items by cacheBytes, largest first, by swapping the compared arguments.
 */
package work.siqi.app.data.system

internal class CacheBytesDescendingComparator : Comparator<MemoryAdviceItem> {
        override fun compare(o1: MemoryAdviceItem, o2: MemoryAdviceItem): Int =
            compareValues(o2.cacheBytes, o1.cacheBytes)
    }
