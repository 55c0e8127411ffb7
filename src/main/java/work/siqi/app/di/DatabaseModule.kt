/*
 * Opens the app's single Room database and gives Hilt each of its DAOs, so every DAO injected
 * anywhere reads and writes the same database instance. Only the database is scoped; each DAO
 * provider simply delegates to an accessor on it.
 */
package work.siqi.app.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import work.siqi.app.data.local.AppDatabase
import work.siqi.app.data.local.AppDatabaseMigrations
import work.siqi.app.data.local.dao.CalculatorHistoryDao
import work.siqi.app.data.local.dao.ChatMessageDao
import work.siqi.app.data.local.dao.ClipboardHistoryDao
import work.siqi.app.data.local.dao.CompressedBackupDao
import work.siqi.app.data.local.dao.HttpRequestHistoryDao
import work.siqi.app.data.local.dao.ModelDao
import work.siqi.app.data.local.dao.PluginDao
import work.siqi.app.data.local.dao.ProjectDao
import work.siqi.app.data.local.dao.ProviderDao
import work.siqi.app.data.local.dao.QuickNoteDao
import work.siqi.app.data.local.dao.RootAuditLogDao
import work.siqi.app.data.local.dao.SessionDao
import work.siqi.app.data.local.dao.SshHostDao
import work.siqi.app.data.local.dao.TaskRecordDao
import work.siqi.app.data.local.dao.ToolExecutionLogDao
import work.siqi.app.data.local.dao.WorkflowDao

/**
 * Hilt 数据库模块。
 * 提供 Room 数据库单例及各 DAO 实例。
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * Scoped as a singleton so the whole process shares one database and its connections; it takes
     * the application context, which outlives any screen.
     */
    @Provides
    @Singleton
    fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
        // Every migration in AppDatabaseMigrations.ALL is registered, and no destructive fallback
        // is set. Opening a database whose version has no migration path therefore throws instead
        // of wiping data, so any schema version bump needs a matching migration added there. Room
        // opens the file lazily on the first query, not here.
        return Room.databaseBuilder(context, AppDatabase::class.java, "siqi_work.db")
            .addMigrations(*AppDatabaseMigrations.ALL)
            .build()
    }

    /**
     * DAO providers are unscoped, so Hilt calls the accessor on each injection; they depend only
     * on the AppDatabase above and hold no state of their own. Adding a DAO needs both an accessor
     * on AppDatabase and a provider here.
     */
    @Provides
    fun provideSessionDao(database: AppDatabase): SessionDao = database.sessionDao()

    @Provides
    fun provideProviderDao(database: AppDatabase): ProviderDao = database.providerDao()

    @Provides
    fun provideModelDao(database: AppDatabase): ModelDao = database.modelDao()

    @Provides
    fun provideChatMessageDao(database: AppDatabase): ChatMessageDao = database.chatMessageDao()

    @Provides
    fun provideCompressedBackupDao(database: AppDatabase): CompressedBackupDao = database.compressedBackupDao()

    @Provides
    fun provideProjectDao(database: AppDatabase): ProjectDao = database.projectDao()

    @Provides
    fun provideTaskRecordDao(database: AppDatabase): TaskRecordDao = database.taskRecordDao()

    @Provides
    fun providePluginDao(database: AppDatabase): PluginDao = database.pluginDao()

    @Provides
    fun provideWorkflowDao(database: AppDatabase): WorkflowDao = database.workflowDao()

    @Provides
    fun provideCalculatorHistoryDao(database: AppDatabase): CalculatorHistoryDao = database.calculatorHistoryDao()

    @Provides
    fun provideClipboardHistoryDao(database: AppDatabase): ClipboardHistoryDao = database.clipboardHistoryDao()

    @Provides
    fun provideHttpRequestHistoryDao(database: AppDatabase): HttpRequestHistoryDao = database.httpRequestHistoryDao()

    @Provides
    fun provideRootAuditLogDao(database: AppDatabase): RootAuditLogDao = database.rootAuditLogDao()

    @Provides
    fun provideSshHostDao(database: AppDatabase): SshHostDao = database.sshHostDao()

    @Provides
    fun provideToolExecutionLogDao(database: AppDatabase): ToolExecutionLogDao = database.toolExecutionLogDao()

    @Provides
    fun provideQuickNoteDao(database: AppDatabase): QuickNoteDao = database.quickNoteDao()
}
