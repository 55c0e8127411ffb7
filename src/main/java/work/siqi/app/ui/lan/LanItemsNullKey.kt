/*
 * Item mapper that ignores its argument and always returns null.
 */
package work.siqi.app.ui.lan

import kotlin.jvm.internal.Lambda

object LanItemsNullKey :
    Lambda<Void?>(1),
    Function1<Any?, Void?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
