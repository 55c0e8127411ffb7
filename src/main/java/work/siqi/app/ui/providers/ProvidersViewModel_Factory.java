/*
 * Builds ProvidersViewModel instances for Dagger. The factory keeps a provider for
 * ManageProviderUseCase, and each get() call pulls a use case from it and passes it to
 * newInstance, which calls the view model's constructor.
 */
package work.siqi.app.ui.providers;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.usecase.ManageProviderUseCase;

public final class ProvidersViewModel_Factory implements Factory<ProvidersViewModel> {
  private final Provider<ManageProviderUseCase> manageProviderUseCaseProvider;

  public ProvidersViewModel_Factory(Provider<ManageProviderUseCase> manageProviderUseCaseProvider) {
    this.manageProviderUseCaseProvider = manageProviderUseCaseProvider;
  }

  @Override
  public ProvidersViewModel get() {
    // Nothing is cached here, so every call yields a separate view model with whatever use case
    // the provider returns.
    return newInstance(manageProviderUseCaseProvider.get());
  }

  public static ProvidersViewModel_Factory create(
      Provider<ManageProviderUseCase> manageProviderUseCaseProvider) {
    return new ProvidersViewModel_Factory(manageProviderUseCaseProvider);
  }

  public static ProvidersViewModel newInstance(ManageProviderUseCase manageProviderUseCase) {
    return new ProvidersViewModel(manageProviderUseCase);
  }
}
