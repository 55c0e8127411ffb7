/*
 * Exposes DatabaseModule.provideChatMessageDao as a Dagger Factory: get() takes the database from its
 * provider and returns its ChatMessageDao.
 */
package work.siqi.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import work.siqi.app.data.local.AppDatabase;
import work.siqi.app.data.local.dao.ChatMessageDao;

public final class DatabaseModule_ProvideChatMessageDaoFactory implements Factory<ChatMessageDao> {
  private final Provider<AppDatabase> databaseProvider;

  public DatabaseModule_ProvideChatMessageDaoFactory(Provider<AppDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ChatMessageDao get() {
    return provideChatMessageDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideChatMessageDaoFactory create(Provider<AppDatabase> databaseProvider) {
    return new DatabaseModule_ProvideChatMessageDaoFactory(databaseProvider);
  }

  public static ChatMessageDao provideChatMessageDao(AppDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideChatMessageDao(database));
  }
}
