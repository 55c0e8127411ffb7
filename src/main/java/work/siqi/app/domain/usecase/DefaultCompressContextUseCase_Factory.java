/*
 * Builds DefaultCompressContextUseCase objects from three providers, for the chat repository, the
 * provider repository and the gateway client. The constructor and create only store those
 * providers and resolve nothing. Resolution waits for get, which reads one value from each
 * provider and passes the three to newInstance. newInstance is the only place that calls the use
 * case constructor, and it can also be called directly with dependencies already in hand.
 */
package work.siqi.app.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.data.remote.AiGatewayClient;
import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.repository.ProviderRepository;

public final class DefaultCompressContextUseCase_Factory implements Factory<DefaultCompressContextUseCase> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<AiGatewayClient> aiGatewayClientProvider;

  /**
   * The providers are stored without checks, so a null provider only fails, with a
   * NullPointerException, once get runs.
   */
  public DefaultCompressContextUseCase_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<AiGatewayClient> aiGatewayClientProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.aiGatewayClientProvider = aiGatewayClientProvider;
  }

  @Override
  public DefaultCompressContextUseCase get() {
    // Every call asks each provider again and builds a new use case. The three arguments must
    // follow the constructor's parameter order.
    return newInstance(chatRepositoryProvider.get(), providerRepositoryProvider.get(), aiGatewayClientProvider.get());
  }

  public static DefaultCompressContextUseCase_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<AiGatewayClient> aiGatewayClientProvider) {
    return new DefaultCompressContextUseCase_Factory(chatRepositoryProvider, providerRepositoryProvider, aiGatewayClientProvider);
  }

  public static DefaultCompressContextUseCase newInstance(ChatRepository chatRepository,
      ProviderRepository providerRepository, AiGatewayClient aiGatewayClient) {
    return new DefaultCompressContextUseCase(chatRepository, providerRepository, aiGatewayClient);
  }
}
