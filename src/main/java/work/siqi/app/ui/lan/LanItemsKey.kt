/*
 * Turns a list index into a key by applying key to that item.
 */
package work.siqi.app.ui.lan

import kotlin.jvm.internal.Lambda

class LanItemsKey(val key: (Any?) -> Any?, val items: List<Any?>) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
