/*
 * Creates ToolsViewModel instances from two providers, one for the calculator history repository
 * and one for the clipboard history repository. The constructor and create only store the two
 * providers. get resolves both on each call and passes them to newInstance, which calls the
 * ToolsViewModel constructor, so every get returns a new view model.
 */
package work.siqi.app.ui.tools;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.CalculatorHistoryRepository;
import work.siqi.app.domain.repository.ClipboardHistoryRepository;

public final class ToolsViewModel_Factory implements Factory<ToolsViewModel> {
  private final Provider<CalculatorHistoryRepository> calculatorHistoryRepositoryProvider;

  private final Provider<ClipboardHistoryRepository> clipboardHistoryRepositoryProvider;

  public ToolsViewModel_Factory(
      Provider<CalculatorHistoryRepository> calculatorHistoryRepositoryProvider,
      Provider<ClipboardHistoryRepository> clipboardHistoryRepositoryProvider) {
    this.calculatorHistoryRepositoryProvider = calculatorHistoryRepositoryProvider;
    this.clipboardHistoryRepositoryProvider = clipboardHistoryRepositoryProvider;
  }

  @Override
  public ToolsViewModel get() {
    // The calculator repository is requested before the clipboard repository on every call. If
    // either provider throws, the exception propagates and no view model is built.
    return newInstance(calculatorHistoryRepositoryProvider.get(), clipboardHistoryRepositoryProvider.get());
  }

  public static ToolsViewModel_Factory create(
      Provider<CalculatorHistoryRepository> calculatorHistoryRepositoryProvider,
      Provider<ClipboardHistoryRepository> clipboardHistoryRepositoryProvider) {
    return new ToolsViewModel_Factory(calculatorHistoryRepositoryProvider, clipboardHistoryRepositoryProvider);
  }

  public static ToolsViewModel newInstance(CalculatorHistoryRepository calculatorHistoryRepository,
      ClipboardHistoryRepository clipboardHistoryRepository) {
    return new ToolsViewModel(calculatorHistoryRepository, clipboardHistoryRepository);
  }
}
