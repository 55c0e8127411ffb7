/*
 * Adapts a (String) -> Unit callback that forwards every search edit to
 * viewModel.onSearchQueryChange.
 */
package work.siqi.app.ui.home

internal class HomeSearchQueryReference(private val viewModel: HomeViewModel) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSearchQueryChange(value)
}
