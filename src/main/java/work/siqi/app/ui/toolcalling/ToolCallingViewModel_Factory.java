/*
 * Creates ToolCallingViewModel instances from four providers: the tool-calling engine, the
 * tool-execution log repository, the quick-note repository and the settings use case. The
 * constructor and create only keep the providers, and nothing is resolved until get runs. get then
 * pulls one value from each provider and passes them through newInstance.
 */
package work.siqi.app.ui.toolcalling;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.toolcalling.ToolCallingEngine;
import work.siqi.app.domain.repository.QuickNoteRepository;
import work.siqi.app.domain.repository.ToolExecutionLogRepository;
import work.siqi.app.domain.usecase.ManageSettingsUseCase;

public final class ToolCallingViewModel_Factory implements Factory<ToolCallingViewModel> {
  private final Provider<ToolCallingEngine> toolCallingEngineProvider;

  private final Provider<ToolExecutionLogRepository> logRepositoryProvider;

  private final Provider<QuickNoteRepository> quickNoteRepositoryProvider;

  private final Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider;

  public ToolCallingViewModel_Factory(Provider<ToolCallingEngine> toolCallingEngineProvider,
      Provider<ToolExecutionLogRepository> logRepositoryProvider,
      Provider<QuickNoteRepository> quickNoteRepositoryProvider,
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider) {
    this.toolCallingEngineProvider = toolCallingEngineProvider;
    this.logRepositoryProvider = logRepositoryProvider;
    this.quickNoteRepositoryProvider = quickNoteRepositoryProvider;
    this.manageSettingsUseCaseProvider = manageSettingsUseCaseProvider;
  }

  /**
   * Each call resolves all four providers again, in the order engine, log repository, quick-note
   * repository and settings use case, and returns a new view model. Whether those dependencies are
   * shared between view models depends on how their providers behave.
   */
  @Override
  public ToolCallingViewModel get() {
    return newInstance(toolCallingEngineProvider.get(), logRepositoryProvider.get(), quickNoteRepositoryProvider.get(), manageSettingsUseCaseProvider.get());
  }

  public static ToolCallingViewModel_Factory create(
      Provider<ToolCallingEngine> toolCallingEngineProvider,
      Provider<ToolExecutionLogRepository> logRepositoryProvider,
      Provider<QuickNoteRepository> quickNoteRepositoryProvider,
      Provider<ManageSettingsUseCase> manageSettingsUseCaseProvider) {
    return new ToolCallingViewModel_Factory(toolCallingEngineProvider, logRepositoryProvider, quickNoteRepositoryProvider, manageSettingsUseCaseProvider);
  }

  /**
   * Takes dependencies that are already resolved and calls the constructor directly, so a view
   * model can be built without any providers. The four arguments are passed on in the same order
   * they arrive.
   */
  public static ToolCallingViewModel newInstance(ToolCallingEngine toolCallingEngine,
      ToolExecutionLogRepository logRepository, QuickNoteRepository quickNoteRepository,
      ManageSettingsUseCase manageSettingsUseCase) {
    return new ToolCallingViewModel(toolCallingEngine, logRepository, quickNoteRepository, manageSettingsUseCase);
  }
}
