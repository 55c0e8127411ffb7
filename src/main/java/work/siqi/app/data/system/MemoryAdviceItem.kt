/*
 * Per-app record pairing last use, 24-hour foreground minutes and cache and data bytes with advice
 * text.
 */
package work.siqi.app.data.system

data class MemoryAdviceItem(
    val packageName: String,
    val appName: String,
    val lastUsedMillis: Long,
    val foregroundMinutes24h: Long,
    val cacheBytes: Long,
    val appDataBytes: Long,
    val adviceText: String,
)
