/*
 * Builds RootViewModel instances for Dagger from three providers: a root checker, a root tools
 * executor and an audit repository. get() asks each provider for an instance and hands all three
 * to newInstance, which calls the view model's constructor. create() only wraps the given
 * providers in a new factory.
 */
package work.siqi.app.ui.root;

import dagger.internal.Factory;

import javax.inject.Provider;

import work.siqi.app.core.RootChecker;
import work.siqi.app.core.root.RootToolsExecutor;
import work.siqi.app.domain.repository.RootAuditRepository;

public final class RootViewModel_Factory implements Factory<RootViewModel> {
  private final Provider<RootChecker> rootCheckerProvider;

  private final Provider<RootToolsExecutor> rootToolsExecutorProvider;

  private final Provider<RootAuditRepository> auditRepositoryProvider;

  public RootViewModel_Factory(Provider<RootChecker> rootCheckerProvider,
      Provider<RootToolsExecutor> rootToolsExecutorProvider,
      Provider<RootAuditRepository> auditRepositoryProvider) {
    this.rootCheckerProvider = rootCheckerProvider;
    this.rootToolsExecutorProvider = rootToolsExecutorProvider;
    this.auditRepositoryProvider = auditRepositoryProvider;
  }

  @Override
  public RootViewModel get() {
    // Each call resolves the checker, executor and repository in that order and returns a new view
    // model. No instance is kept between calls.
    return newInstance(rootCheckerProvider.get(), rootToolsExecutorProvider.get(), auditRepositoryProvider.get());
  }

  public static RootViewModel_Factory create(Provider<RootChecker> rootCheckerProvider,
      Provider<RootToolsExecutor> rootToolsExecutorProvider,
      Provider<RootAuditRepository> auditRepositoryProvider) {
    return new RootViewModel_Factory(rootCheckerProvider, rootToolsExecutorProvider, auditRepositoryProvider);
  }

  /**
   * Takes dependencies that are already built, so a caller without providers can still make the
   * view model in the same way get() does.
   */
  public static RootViewModel newInstance(RootChecker rootChecker,
      RootToolsExecutor rootToolsExecutor, RootAuditRepository auditRepository) {
    return new RootViewModel(rootChecker, rootToolsExecutor, auditRepository);
  }
}
