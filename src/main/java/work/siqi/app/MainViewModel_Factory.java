/*
 * Builds MainViewModel instances: get pulls a ManageSettingsUseCase from the held provider on
 * every call and hands it to newInstance, so each call yields a fresh view model.
 */
package work.siqi.app;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.usecase.ManageSettingsUseCase;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider;

  public MainViewModel_Factory(
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider) {
    this.manageSettingsUseCaseProvider = manageSettingsUseCaseProvider;
  }

  @Override
  public MainViewModel get() {
    // Nothing is cached here; whether the use case is shared depends on its provider's scope.
    return newInstance(manageSettingsUseCaseProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider) {
    return new MainViewModel_Factory(manageSettingsUseCaseProvider);
  }

  public static MainViewModel newInstance(ManageSettingsUseCase manageSettingsUseCase) {
    return new MainViewModel(manageSettingsUseCase);
  }
}
