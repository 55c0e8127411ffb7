/*
 * Exposes viewModel.navigateUp as a no-argument function object for click handlers.
 */
package work.siqi.app.ui.files

internal class FilesScreenNavigateUp(
    private val viewModel: FilesViewModel
) : () -> kotlin.Unit {
  override fun invoke(): kotlin.Unit {
    viewModel.navigateUp()
  }
}
