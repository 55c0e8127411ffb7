/*
 * Gathers the app's local data access behind one Room database type: the abstract class lists a
 * DAO accessor for each stored feature, from sessions and chat messages to SSH hosts and root
 * audit logs, and its companion holds the schema version and database file name.
 */
package work.siqi.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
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
import work.siqi.app.data.local.entity.CalculatorHistoryEntity
import work.siqi.app.data.local.entity.ChatMessageEntity
import work.siqi.app.data.local.entity.ClipboardHistoryEntity
import work.siqi.app.data.local.entity.CompressedBackupEntity
import work.siqi.app.data.local.entity.HttpRequestHistoryEntity
import work.siqi.app.data.local.entity.ModelEntity
import work.siqi.app.data.local.entity.PluginEntity
import work.siqi.app.data.local.entity.ProjectEntity
import work.siqi.app.data.local.entity.ProviderEntity
import work.siqi.app.data.local.entity.QuickNoteEntity
import work.siqi.app.data.local.entity.RootAuditLogEntity
import work.siqi.app.data.local.entity.SessionEntity
import work.siqi.app.data.local.entity.SshHostEntity
import work.siqi.app.data.local.entity.TaskRecordEntity
import work.siqi.app.data.local.entity.ToolExecutionLogEntity
import work.siqi.app.data.local.entity.WorkflowEntity

/**
 * Abstract, with no state of its own; every DAO below is obtained through this one instance.
 */
@Database(
    entities = [
        SessionEntity::class,
        ChatMessageEntity::class,
        ProviderEntity::class,
        ModelEntity::class,
        ProjectEntity::class,
        TaskRecordEntity::class,
        ToolExecutionLogEntity::class,
        PluginEntity::class,
        WorkflowEntity::class,
        SshHostEntity::class,
        HttpRequestHistoryEntity::class,
        QuickNoteEntity::class,
        CalculatorHistoryEntity::class,
        ClipboardHistoryEntity::class,
        CompressedBackupEntity::class,
        RootAuditLogEntity::class,
    ],
    version = AppDatabase.CURRENT_VERSION,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun sessionDao(): SessionDao
    abstract fun chatMessageDao(): ChatMessageDao
    abstract fun providerDao(): ProviderDao
    abstract fun modelDao(): ModelDao
    abstract fun projectDao(): ProjectDao
    abstract fun taskRecordDao(): TaskRecordDao
    abstract fun toolExecutionLogDao(): ToolExecutionLogDao
    abstract fun pluginDao(): PluginDao
    abstract fun workflowDao(): WorkflowDao
    abstract fun sshHostDao(): SshHostDao
    abstract fun httpRequestHistoryDao(): HttpRequestHistoryDao
    abstract fun quickNoteDao(): QuickNoteDao
    abstract fun calculatorHistoryDao(): CalculatorHistoryDao
    abstract fun clipboardHistoryDao(): ClipboardHistoryDao
    abstract fun compressedBackupDao(): CompressedBackupDao
    abstract fun rootAuditLogDao(): RootAuditLogDao

    companion object {
        /**
         * Compile-time constant, so it can also appear in annotation arguments.
         */
        const val CURRENT_VERSION = 4
        /**
         * Name of the SQLite file the database is stored in.
         */
        const val DATABASE_NAME = "siqi_work.db"
    }
}
