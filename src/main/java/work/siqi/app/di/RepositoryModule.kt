/*
 * Tells Hilt which concrete class stands behind each repository, core service and use-case
 * interface, so consumers depend only on the interfaces. A @Binds method has no body: Hilt builds
 * the implementation through that class's own injectable constructor and returns it as the
 * interface type. Repositories and services are app-wide singletons, while use cases are unscoped.
 * Each interface can be bound only once in SingletonComponent, and a second binding is a
 * compile-time error.
 */
package work.siqi.app.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import work.siqi.app.core.DefaultDispatcherProvider
import work.siqi.app.core.DefaultRootChecker
import work.siqi.app.core.DispatcherProvider
import work.siqi.app.core.RootChecker
import work.siqi.app.core.SshClient
import work.siqi.app.core.security.AndroidKeystoreKeyProvider
import work.siqi.app.core.security.SecretKeyProvider
import work.siqi.app.core.ssh.JschSshManager
import work.siqi.app.data.remote.AiGatewayClient
import work.siqi.app.data.remote.OkHttpAiGatewayClient
import work.siqi.app.data.repository.DataStoreSettingsRepository
import work.siqi.app.data.repository.RoomCalculatorHistoryRepository
import work.siqi.app.data.repository.RoomChatRepository
import work.siqi.app.data.repository.RoomClipboardHistoryRepository
import work.siqi.app.data.repository.RoomHttpHistoryRepository
import work.siqi.app.data.repository.RoomPluginRepository
import work.siqi.app.data.repository.RoomProjectRepository
import work.siqi.app.data.repository.RoomProviderRepository
import work.siqi.app.data.repository.RoomQuickNoteRepository
import work.siqi.app.data.repository.RoomRootAuditRepository
import work.siqi.app.data.repository.RoomSshHostRepository
import work.siqi.app.data.repository.RoomTaskRepository
import work.siqi.app.data.repository.RoomToolExecutionLogRepository
import work.siqi.app.data.repository.RoomWorkflowRepository
import work.siqi.app.domain.repository.CalculatorHistoryRepository
import work.siqi.app.domain.repository.ChatRepository
import work.siqi.app.domain.repository.ClipboardHistoryRepository
import work.siqi.app.domain.repository.HttpHistoryRepository
import work.siqi.app.domain.repository.PluginRepository
import work.siqi.app.domain.repository.ProjectRepository
import work.siqi.app.domain.repository.ProviderRepository
import work.siqi.app.domain.repository.QuickNoteRepository
import work.siqi.app.domain.repository.RootAuditRepository
import work.siqi.app.domain.repository.SettingsRepository
import work.siqi.app.domain.repository.SshHostRepository
import work.siqi.app.domain.repository.TaskRepository
import work.siqi.app.domain.repository.ToolExecutionLogRepository
import work.siqi.app.domain.repository.WorkflowRepository
import work.siqi.app.domain.usecase.CompressContextUseCase
import work.siqi.app.domain.usecase.DefaultCompressContextUseCase
import work.siqi.app.domain.usecase.DefaultManageProjectUseCase
import work.siqi.app.domain.usecase.DefaultManageProviderUseCase
import work.siqi.app.domain.usecase.DefaultManageSettingsUseCase
import work.siqi.app.domain.usecase.DefaultSendChatMessageUseCase
import work.siqi.app.domain.usecase.ManageProjectUseCase
import work.siqi.app.domain.usecase.ManageProviderUseCase
import work.siqi.app.domain.usecase.ManageSettingsUseCase
import work.siqi.app.domain.usecase.SendChatMessageUseCase

/**
 * Hilt Repository/UseCase 绑定模块。
 * 将接口绑定到具体实现，供注入使用。
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    /**
     * The scope sits on the binding, so injecting SettingsRepository always yields one shared
     * instance. Injecting DataStoreSettingsRepository by its class type is a separate binding and
     * gives the same object only if that class carries its own scope. The same holds for every
     * scoped binding below.
     */
    @Binds
    @Singleton
    abstract fun bindSettingsRepository(
        impl: DataStoreSettingsRepository
    ): SettingsRepository

    @Binds
    @Singleton
    abstract fun bindProviderRepository(
        impl: RoomProviderRepository
    ): ProviderRepository

    @Binds
    @Singleton
    abstract fun bindChatRepository(
        impl: RoomChatRepository
    ): ChatRepository

    @Binds
    @Singleton
    abstract fun bindProjectRepository(
        impl: RoomProjectRepository
    ): ProjectRepository

    @Binds
    @Singleton
    abstract fun bindTaskRepository(
        impl: RoomTaskRepository
    ): TaskRepository

    @Binds
    @Singleton
    abstract fun bindToolExecutionLogRepository(
        impl: RoomToolExecutionLogRepository
    ): ToolExecutionLogRepository

    @Binds
    @Singleton
    abstract fun bindPluginRepository(
        impl: RoomPluginRepository
    ): PluginRepository

    @Binds
    @Singleton
    abstract fun bindWorkflowRepository(
        impl: RoomWorkflowRepository
    ): WorkflowRepository

    @Binds
    @Singleton
    abstract fun bindCalculatorHistoryRepository(
        impl: RoomCalculatorHistoryRepository
    ): CalculatorHistoryRepository

    @Binds
    @Singleton
    abstract fun bindClipboardHistoryRepository(
        impl: RoomClipboardHistoryRepository
    ): ClipboardHistoryRepository

    @Binds
    @Singleton
    abstract fun bindHttpHistoryRepository(
        impl: RoomHttpHistoryRepository
    ): HttpHistoryRepository

    @Binds
    @Singleton
    abstract fun bindRootAuditRepository(
        impl: RoomRootAuditRepository
    ): RootAuditRepository

    @Binds
    @Singleton
    abstract fun bindSshHostRepository(
        impl: RoomSshHostRepository
    ): SshHostRepository

    @Binds
    @Singleton
    abstract fun bindQuickNoteRepository(
        impl: RoomQuickNoteRepository
    ): QuickNoteRepository

    /**
     * Singleton scope means every consumer of SecretKeyProvider goes through the same
     * AndroidKeystoreKeyProvider object.
     */
    @Binds
    @Singleton
    abstract fun bindSecretKeyProvider(
        impl: AndroidKeystoreKeyProvider
    ): SecretKeyProvider

    @Binds
    @Singleton
    abstract fun bindDispatcherProvider(
        impl: DefaultDispatcherProvider
    ): DispatcherProvider

    @Binds
    @Singleton
    abstract fun bindRootChecker(
        impl: DefaultRootChecker
    ): RootChecker

    /**
     * SshClient resolves to one shared JschSshManager, so any state it keeps between calls is seen
     * by every caller.
     */
    @Binds
    @Singleton
    abstract fun bindSshClient(
        impl: JschSshManager
    ): SshClient

    /**
     * AiGatewayClient likewise resolves to one shared OkHttpAiGatewayClient for the whole process.
     */
    @Binds
    @Singleton
    abstract fun bindAiGatewayClient(
        impl: OkHttpAiGatewayClient
    ): AiGatewayClient

    /**
     * Use-case bindings carry no scope, so each injection site gets a fresh implementation object
     * unless the class itself is scoped.
     */
    @Binds
    abstract fun bindManageSettingsUseCase(
        impl: DefaultManageSettingsUseCase
    ): ManageSettingsUseCase

    @Binds
    abstract fun bindManageProviderUseCase(
        impl: DefaultManageProviderUseCase
    ): ManageProviderUseCase

    @Binds
    abstract fun bindSendChatMessageUseCase(
        impl: DefaultSendChatMessageUseCase
    ): SendChatMessageUseCase

    @Binds
    abstract fun bindManageProjectUseCase(
        impl: DefaultManageProjectUseCase
    ): ManageProjectUseCase

    /**
     * Adding a use case here requires its implementation class to have an injectable constructor,
     * or the Hilt build fails.
     */
    @Binds
    abstract fun bindCompressContextUseCase(
        impl: DefaultCompressContextUseCase
    ): CompressContextUseCase
}
