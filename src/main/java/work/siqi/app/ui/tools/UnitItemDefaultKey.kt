/*
 * Key function that returns null for any item.
 */
package work.siqi.app.ui.tools

private object UnitItemDefaultKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
