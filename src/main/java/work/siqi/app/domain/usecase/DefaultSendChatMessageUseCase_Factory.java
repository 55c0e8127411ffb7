/*
 * Builds DefaultSendChatMessageUseCase, the widest of these use cases, from seven providers. They
 * cover four repositories, the gateway client, a CompressContextUseCase and a ToolCallingEngine.
 * The constructor and create only store the providers. get then resolves all seven in one pass and
 * passes them to newInstance, which is the single place the use case constructor is called. A
 * failure in any provider aborts that get call with no use case returned.
 */
package work.siqi.app.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.toolcalling.ToolCallingEngine;
import work.siqi.app.data.remote.AiGatewayClient;
import work.siqi.app.domain.repository.ChatRepository;
import work.siqi.app.domain.repository.ProjectRepository;
import work.siqi.app.domain.repository.ProviderRepository;
import work.siqi.app.domain.repository.SettingsRepository;

public final class DefaultSendChatMessageUseCase_Factory implements Factory<DefaultSendChatMessageUseCase> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<ProviderRepository> providerRepositoryProvider;

  private final Provider<ProjectRepository> projectRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AiGatewayClient> aiGatewayClientProvider;

  /**
   * Typed as CompressContextUseCase rather than DefaultCompressContextUseCase, so the
   * implementation this use case receives depends on how that type is bound.
   */
  private final Provider<CompressContextUseCase> compressContextUseCaseProvider;

  private final Provider<ToolCallingEngine> toolCallingEngineProvider;

  public DefaultSendChatMessageUseCase_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AiGatewayClient> aiGatewayClientProvider,
      Provider<CompressContextUseCase> compressContextUseCaseProvider,
      Provider<ToolCallingEngine> toolCallingEngineProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.providerRepositoryProvider = providerRepositoryProvider;
    this.projectRepositoryProvider = projectRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.aiGatewayClientProvider = aiGatewayClientProvider;
    this.compressContextUseCaseProvider = compressContextUseCaseProvider;
    this.toolCallingEngineProvider = toolCallingEngineProvider;
  }

  @Override
  public DefaultSendChatMessageUseCase get() {
    // The seven providers are read left to right in the constructor's parameter order, and each
    // call yields a new use case. If a later provider throws, the providers before it have already
    // been called, but nothing is returned. The seven types all differ, so a misplaced argument
    // fails to compile.
    return newInstance(chatRepositoryProvider.get(), providerRepositoryProvider.get(), projectRepositoryProvider.get(), settingsRepositoryProvider.get(), aiGatewayClientProvider.get(), compressContextUseCaseProvider.get(), toolCallingEngineProvider.get());
  }

  public static DefaultSendChatMessageUseCase_Factory create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<ProviderRepository> providerRepositoryProvider,
      Provider<ProjectRepository> projectRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AiGatewayClient> aiGatewayClientProvider,
      Provider<CompressContextUseCase> compressContextUseCaseProvider,
      Provider<ToolCallingEngine> toolCallingEngineProvider) {
    return new DefaultSendChatMessageUseCase_Factory(chatRepositoryProvider, providerRepositoryProvider, projectRepositoryProvider, settingsRepositoryProvider, aiGatewayClientProvider, compressContextUseCaseProvider, toolCallingEngineProvider);
  }

  /**
   * Takes the same seven dependencies in the same order as get resolves them, letting callers
   * build the use case without any providers.
   */
  public static DefaultSendChatMessageUseCase newInstance(ChatRepository chatRepository,
      ProviderRepository providerRepository, ProjectRepository projectRepository,
      SettingsRepository settingsRepository, AiGatewayClient aiGatewayClient,
      CompressContextUseCase compressContextUseCase, ToolCallingEngine toolCallingEngine) {
    return new DefaultSendChatMessageUseCase(chatRepository, providerRepository, projectRepository, settingsRepository, aiGatewayClient, compressContextUseCase, toolCallingEngine);
  }
}
