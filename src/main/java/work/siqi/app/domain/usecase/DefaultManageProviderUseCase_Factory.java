/*
 * Builds DefaultManageProviderUseCase objects from providers for the provider repository, the
 * settings repository and the gateway client. create wraps the three providers in a new factory.
 * Only get resolves them: it asks each provider for a value on every call and forwards the values
 * to newInstance, which constructs the use case.
 */
package work.siqi.app.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.data.remote.AiGatewayClient;
import work.siqi.app.domain.repository.ProviderRepository;
import work.siqi.app.domain.repository.SettingsRepository;

public final class DefaultManageProviderUseCase_Factory implements Factory<DefaultManageProviderUseCase> {
  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AiGatewayClient> aiGatewayClientProvider;

  public DefaultManageProviderUseCase_Factory(
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AiGatewayClient> aiGatewayClientProvider) {
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.aiGatewayClientProvider = aiGatewayClientProvider;
  }

  @Override
  public DefaultManageProviderUseCase get() {
    // Nothing is cached between calls, so two get calls give two distinct use case objects. Each
    // one holds whatever instances its providers return at that moment.
    return newInstance(providerRepositoryProvider.get(), settingsRepositoryProvider.get(), aiGatewayClientProvider.get());
  }

  public static DefaultManageProviderUseCase_Factory create(
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AiGatewayClient> aiGatewayClientProvider) {
    return new DefaultManageProviderUseCase_Factory(providerRepositoryProvider, settingsRepositoryProvider, aiGatewayClientProvider);
  }

  /**
   * Builds the use case directly from ready dependencies, skipping the providers, for example when
   * the three collaborators are supplied by hand.
   */
  public static DefaultManageProviderUseCase newInstance(ProviderRepository providerRepository,
      SettingsRepository settingsRepository, AiGatewayClient aiGatewayClient) {
    return new DefaultManageProviderUseCase(providerRepository, settingsRepository, aiGatewayClient);
  }
}
