/*
 * Builds SettingsViewModel instances for Dagger from two providers, one for ManageSettingsUseCase
 * and one for ManageProviderUseCase. get() pulls one instance from each and passes them to
 * newInstance, which calls the view model's constructor. create() wraps both providers in a new
 * factory.
 */
package work.siqi.app.ui.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.usecase.ManageProviderUseCase;
import work.siqi.app.domain.usecase.ManageSettingsUseCase;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider;

  private final Provider<ManageProviderUseCase> manageProviderUseCaseProvider;

  public SettingsViewModel_Factory(
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider,
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider) {
    this.manageSettingsUseCaseProvider = manageSettingsUseCaseProvider;
    this.manageProviderUseCaseProvider = manageProviderUseCaseProvider;
  }

  @Override
  public SettingsViewModel get() {
    // The settings use case is resolved first and the provider use case second, matching
    // newInstance's parameter order. A fresh view model is returned on every call.
    return newInstance(manageSettingsUseCaseProvider.get(), manageProviderUseCaseProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider,
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider) {
    return new SettingsViewModel_Factory(manageSettingsUseCaseProvider, manageProviderUseCaseProvider);
  }

  /**
   * Gives callers that already hold both use cases the same construction path that get() uses.
   */
  public static SettingsViewModel newInstance(ManageSettingsUseCase manageSettingsUseCase,
      ManageProviderUseCase manageProviderUseCase) {
    return new SettingsViewModel(manageSettingsUseCase, manageProviderUseCase);
  }
}
