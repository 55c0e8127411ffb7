/*
 * Gathers the app's local data access behind one Room database type: the abstract class lists a
 * DAO accessor for each stored feature, from sessions and chat messages to SSH hosts and root
 * audit logs, and its companion holds the schema version and database file name.
 */
package work.siqi.app.data.local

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

/**
 * Abstract, with no state of its own; every DAO below is obtained through this one instance.
 */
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
