/*
 * Exposes DatabaseModule.provideWorkflowDao as a Dagger Factory: get() takes the database from its
 * provider and returns its WorkflowDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.WorkflowDao;

public final class DatabaseModule_ProvideWorkflowDaoFactory implements Factory<WorkflowDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideWorkflowDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public WorkflowDao get() {
    return provideWorkflowDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideWorkflowDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideWorkflowDaoFactory(databaseProvider);
  }

  public static WorkflowDao provideWorkflowDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWorkflowDao(database));
  }
}
