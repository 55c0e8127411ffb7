/*
 * Maps a list index to a content type, for callers that look items up by index only.
 */
package work.siqi.app.ui.tools

class TimerItemContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    // Content type is always null; the item is still read so out-of-range indices fail.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
