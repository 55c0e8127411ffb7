/*
 * A key function that ignores its argument and always returns null.
 */
package work.siqi.app.ui.system

@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
private val AdviceNullItemKey: (Any?) -> Nothing? = { null }
