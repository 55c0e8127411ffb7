/*
 * A key function that returns null for any item, whatever its argument.
 */
package work.siqi.app.ui.system

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
private val NullItemKey: (Any?) -> Nothing? = { null }
