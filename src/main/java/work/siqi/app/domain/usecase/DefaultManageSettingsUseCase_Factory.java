/*
 * Builds DefaultManageSettingsUseCase from a single settings repository provider. get resolves
 * that provider on each call and delegates construction to newInstance.
 */
package work.siqi.app.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.domain.repository.SettingsRepository;

public final class DefaultManageSettingsUseCase_Factory implements Factory<DefaultManageSettingsUseCase> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public DefaultManageSettingsUseCase_Factory(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public DefaultManageSettingsUseCase get() {
    // The provider is consulted on every call, so each returned use case is a new object even when
    // the repository behind it is shared.
    return newInstance(settingsRepositoryProvider.get());
  }

  public static DefaultManageSettingsUseCase_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new DefaultManageSettingsUseCase_Factory(settingsRepositoryProvider);
  }

  public static DefaultManageSettingsUseCase newInstance(SettingsRepository settingsRepository) {
    return new DefaultManageSettingsUseCase(settingsRepository);
  }
}
