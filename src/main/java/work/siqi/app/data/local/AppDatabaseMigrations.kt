/*
 * Builds the SQL that upgrades the local Room database from version 1 to version 4, and wraps each
 * step in a Room Migration object. Each step keeps its statements in an internal list. A matching
 * Migration runs that list through execSQL in order, so the list order is the order in which the
 * schema changes. The three migrations are gathered in ALL so that a database at any older version
 * can be moved forward one step at a time. Because the lists are internal, other code in the same
 * module can read them directly.
 */
package work.siqi.app.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 数据库迁移定义。
 *
 * version 1 -> 2：
 * - sessions：modelName -> modelId，isPinned -> pinned，新增 projectId / archived，并建立查询索引；
 * - providers：新增 type / sortOrder，沿用 isEnabled -> enabled，apiKey 字段置空；
 * - chat_messages：新增消息状态扩展字段、默认值和索引；
 * - 新增 models / compressed_backups / projects 表。
 */
object AppDatabaseMigrations {
    /**
     * Each rebuilt table follows a fixed order. It is created as *_new and filled by INSERT ...
     * SELECT while the old table still exists. The old table is then dropped so its name is free
     * for the RENAME, and only after that are indexes created on the final name. For example, a
     * sessions row with modelName 'm1' and isPinned 1 becomes modelId 'm1', pinned 1, projectId
     * NULL and archived 0. Every copied provider gets sortOrder 0, so ordering by sortOrder alone
     * treats them all as equal. Any later models row that repeats a providerId and modelId pair is
     * rejected by the unique index.
     */
    internal val MIGRATION_1_2_STATEMENTS = listOf(
        // ================= sessions：重写以补齐 / 重命名字段 =================
        """
        CREATE TABLE IF NOT EXISTS `sessions_new` (
            `id` TEXT NOT NULL,
            `title` TEXT NOT NULL,
            `providerId` TEXT NOT NULL,
            `modelId` TEXT NOT NULL,
            `projectId` TEXT,
            `systemPrompt` TEXT NOT NULL,
            `tokenCount` INTEGER NOT NULL,
            `createdAt` INTEGER NOT NULL,
            `updatedAt` INTEGER NOT NULL,
            `pinned` INTEGER NOT NULL,
            `archived` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        """
        INSERT INTO `sessions_new` (
            `id`, `title`, `providerId`, `modelId`, `projectId`,
            `systemPrompt`, `tokenCount`, `createdAt`, `updatedAt`, `pinned`, `archived`
        )
        SELECT
            `id`, `title`, `providerId`, `modelName`, NULL,
            `systemPrompt`, `tokenCount`, `createdAt`, `updatedAt`, `isPinned`, 0
        FROM `sessions`
        """.trimIndent(),
        "DROP TABLE `sessions`",
        "ALTER TABLE `sessions_new` RENAME TO `sessions`",
        "CREATE INDEX IF NOT EXISTS `index_sessions_projectId` ON `sessions` (`projectId`)",
        "CREATE INDEX IF NOT EXISTS `index_sessions_archived_pinned_updatedAt` " +
            "ON `sessions` (`archived`, `pinned`, `updatedAt`)",

        // ================= providers：补齐 type / sortOrder =================
        """
        CREATE TABLE IF NOT EXISTS `providers_new` (
            `id` TEXT NOT NULL,
            `name` TEXT NOT NULL,
            `type` TEXT NOT NULL,
            `baseUrl` TEXT NOT NULL,
            `encryptedApiKey` TEXT NOT NULL,
            `enabled` INTEGER NOT NULL,
            `sortOrder` INTEGER NOT NULL,
            `createdAt` INTEGER NOT NULL,
            `updatedAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        // 历史 Provider 统一标记为 OPENAI_COMPATIBLE，apiKey 字段置空。
        """
        INSERT INTO `providers_new` (
            `id`, `name`, `type`, `baseUrl`, `encryptedApiKey`,
            `enabled`, `sortOrder`, `createdAt`, `updatedAt`
        )
        SELECT
            `id`, `name`, 'OPENAI_COMPATIBLE', `baseUrl`, '',
            `isEnabled`, 0, `createdAt`, `updatedAt`
        FROM `providers`
        """.trimIndent(),
        "DROP TABLE `providers`",
        "ALTER TABLE `providers_new` RENAME TO `providers`",

        // ================= chat_messages：消息状态扩展 =================
        "ALTER TABLE `chat_messages` ADD COLUMN `error` TEXT",
        "ALTER TABLE `chat_messages` ADD COLUMN `isCompressedSummary` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `chat_messages` ADD COLUMN `isSimulated` INTEGER NOT NULL DEFAULT 0",
        "CREATE INDEX IF NOT EXISTS `index_chat_messages_sessionId_createdAt` ON `chat_messages` (`sessionId`, `createdAt`)",

        // ================= models：Provider 下的具体模型配置 =================
        """
        CREATE TABLE IF NOT EXISTS `models` (
            `id` TEXT NOT NULL,
            `providerId` TEXT NOT NULL,
            `modelId` TEXT NOT NULL,
            `displayName` TEXT NOT NULL,
            `contextWindow` INTEGER NOT NULL,
            `supportsStreaming` INTEGER NOT NULL,
            `isDefault` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_models_providerId` ON `models` (`providerId`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_models_providerId_modelId` ON `models` (`providerId`, `modelId`)",

        // ================= compressed_backups：压缩备份表 =================
        """
        CREATE TABLE IF NOT EXISTS `compressed_backups` (
            `id` TEXT NOT NULL,
            `sessionId` TEXT NOT NULL,
            `summaryMessageId` TEXT NOT NULL,
            `summaryContent` TEXT NOT NULL,
            `originalMessagesJson` TEXT NOT NULL,
            `originalMessageCount` INTEGER NOT NULL,
            `savedTokens` INTEGER NOT NULL,
            `strategy` TEXT NOT NULL,
            `createdAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_compressed_backups_sessionId_createdAt` ON `compressed_backups` (`sessionId`, `createdAt`)",
        "CREATE INDEX IF NOT EXISTS `index_compressed_backups_summaryMessageId` ON `compressed_backups` (`summaryMessageId`)",

        // ================= projects：项目表 =================
        """
        CREATE TABLE IF NOT EXISTS `projects` (
            `id` TEXT NOT NULL,
            `name` TEXT NOT NULL,
            `description` TEXT NOT NULL,
            `systemPrompt` TEXT NOT NULL,
            `knowledge` TEXT NOT NULL,
            `createdAt` INTEGER NOT NULL,
            `updatedAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent()
    )

    /**
     * version 2 -> 3：
     * - calculator_history：计算器历史表，本地 Room 存储；
     * - clipboard_history：剪贴板历史表，内容以明文存储；
     * - http_request_history：HTTP 请求历史表，记录请求快照 + 响应预览。
     */
    internal val MIGRATION_2_3_STATEMENTS = listOf(
        // ================= 计算器历史 =================
        """
        CREATE TABLE IF NOT EXISTS `calculator_history` (
            `id` TEXT NOT NULL,
            `expression` TEXT NOT NULL,
            `result` TEXT NOT NULL,
            `createdAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_calculator_history_createdAt` ON `calculator_history` (`createdAt`)",

        // ================= 剪贴板历史 =================
        """
        CREATE TABLE IF NOT EXISTS `clipboard_history` (
            `id` TEXT NOT NULL,
            `content` TEXT NOT NULL,
            `source` TEXT NOT NULL,
            `createdAt` INTEGER NOT NULL,
            `updatedAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_clipboard_history_updatedAt` ON `clipboard_history` (`updatedAt`)",
        "CREATE INDEX IF NOT EXISTS `index_clipboard_history_content` ON `clipboard_history` (`content`)",

        // ================= HTTP 请求历史 =================
        """
        CREATE TABLE IF NOT EXISTS `http_request_history` (
            `id` TEXT NOT NULL,
            `method` TEXT NOT NULL,
            `url` TEXT NOT NULL,
            `requestHeaders` TEXT NOT NULL,
            `requestBody` TEXT NOT NULL,
            `statusCode` INTEGER NOT NULL,
            `durationMs` INTEGER NOT NULL,
            `responseHeaders` TEXT NOT NULL,
            `responseBodyPreview` TEXT NOT NULL,
            `errorMessage` TEXT,
            `createdAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_http_request_history_createdAt` ON `http_request_history` (`createdAt`)"
    )

    /**
     * This step only adds columns and creates tables, so existing rows keep their data. SQLite
     * refuses to add a NOT NULL column without a non-null default, which is why each plugins
     * column has one. Existing plugins therefore read as permissionsJson '[]', pluginType
     * 'BUILTIN', isBuiltIn 1 and scriptContent ''. The nullable toolCallId, toolCallsJson and
     * workRequestId columns start as NULL. The ALTER statements need chat_messages, task_records
     * and plugins to exist already. The new tables use IF NOT EXISTS, so an existing table with
     * the same name is left as it is. ssh_hosts is the only new table with no index.
     */
    internal val MIGRATION_3_4_STATEMENTS = listOf(
        // chat_messages 扩展 tool calling 字段
        "ALTER TABLE `chat_messages` ADD COLUMN `toolCallId` TEXT",
        "ALTER TABLE `chat_messages` ADD COLUMN `toolCallsJson` TEXT",

        // task_records 扩展 workRequestId
        "ALTER TABLE `task_records` ADD COLUMN `workRequestId` TEXT",

        // plugins 扩展字段
        "ALTER TABLE `plugins` ADD COLUMN `permissionsJson` TEXT NOT NULL DEFAULT '[]'",
        "ALTER TABLE `plugins` ADD COLUMN `pluginType` TEXT NOT NULL DEFAULT 'BUILTIN'",
        "ALTER TABLE `plugins` ADD COLUMN `isBuiltIn` INTEGER NOT NULL DEFAULT 1",
        "ALTER TABLE `plugins` ADD COLUMN `scriptContent` TEXT NOT NULL DEFAULT ''",

        // 新增扩展表
        """
        CREATE TABLE IF NOT EXISTS `root_audit_logs` (
            `id` TEXT NOT NULL,
            `command` TEXT NOT NULL,
            `category` TEXT NOT NULL,
            `executedAt` INTEGER NOT NULL,
            `exitCode` INTEGER NOT NULL,
            `stdoutPreview` TEXT NOT NULL,
            `stderrPreview` TEXT NOT NULL,
            `status` TEXT NOT NULL,
            `blockedReason` TEXT,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_root_audit_logs_executedAt` ON `root_audit_logs` (`executedAt`)",

        """
        CREATE TABLE IF NOT EXISTS `ssh_hosts` (
            `id` TEXT NOT NULL,
            `alias` TEXT NOT NULL,
            `host` TEXT NOT NULL,
            `port` INTEGER NOT NULL,
            `username` TEXT NOT NULL,
            `authType` TEXT NOT NULL,
            `encryptedPassword` TEXT NOT NULL,
            `privateKeyPath` TEXT NOT NULL,
            `encryptedPassphrase` TEXT NOT NULL,
            `hostFingerprint` TEXT NOT NULL,
            `lastConnectedAt` INTEGER,
            `createdAt` INTEGER NOT NULL,
            `updatedAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),

        """
        CREATE TABLE IF NOT EXISTS `tool_execution_logs` (
            `id` TEXT NOT NULL,
            `sessionId` TEXT,
            `toolName` TEXT NOT NULL,
            `argumentsJson` TEXT NOT NULL,
            `resultSummary` TEXT NOT NULL,
            `rawResult` TEXT NOT NULL,
            `durationMs` INTEGER NOT NULL,
            `status` TEXT NOT NULL,
            `executedAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_tool_execution_logs_executedAt` ON `tool_execution_logs` (`executedAt`)",

        """
        CREATE TABLE IF NOT EXISTS `quick_notes` (
            `id` TEXT NOT NULL,
            `title` TEXT NOT NULL,
            `content` TEXT NOT NULL,
            `source` TEXT NOT NULL,
            `tags` TEXT NOT NULL,
            `createdAt` INTEGER NOT NULL,
            `updatedAt` INTEGER NOT NULL,
            PRIMARY KEY(`id`)
        )
        """.trimIndent(),
        "CREATE INDEX IF NOT EXISTS `index_quick_notes_updatedAt` ON `quick_notes` (`updatedAt`)"
    )

    /**
     * The (1, 2) pair tells Room that this object covers the upgrade from exactly version 1 to
     * version 2.
     */
    val MIGRATION_1_2 = object : Migration(1, 2) {
        // Statements run one at a time. The first one that throws ends the loop, and its exception
        // propagates, so later statements never run. Android's SQLiteOpenHelper calls the upgrade
        // inside a transaction, so a failure rolls back the whole step.
        override fun migrate(db: SupportSQLiteDatabase) {
            // The loop follows list order, which the create-copy-drop-rename sequence in
            // MIGRATION_1_2_STATEMENTS depends on.
            for (statement in MIGRATION_1_2_STATEMENTS) {
                db.execSQL(statement)
            }
        }
    }

    /**
     * This step only creates new tables and their indexes and touches no existing table. Every
     * statement uses IF NOT EXISTS, so tables or indexes that already exist are skipped rather
     * than causing an error.
     */
    val MIGRATION_2_3 = object : Migration(2, 3) {
        // This uses the same sequential execSQL loop as MIGRATION_1_2, with the same
        // stop-on-first-exception behaviour.
        override fun migrate(db: SupportSQLiteDatabase) {
            for (statement in MIGRATION_2_3_STATEMENTS) {
                db.execSQL(statement)
            }
        }
    }

    /**
     * Unlike the table and index statements, the ADD COLUMN statements this loop runs have no IF
     * NOT EXISTS guard. A column that already exists makes SQLite report a duplicate column name,
     * and execSQL throws.
     */
    val MIGRATION_3_4 = object : Migration(3, 4) {
        // Statements run in list order, so the new columns on chat_messages, task_records and
        // plugins are added before any of the new tables are created.
        override fun migrate(db: SupportSQLiteDatabase) {
            for (statement in MIGRATION_3_4_STATEMENTS) {
                db.execSQL(statement)
            }
        }
    }

    /**
     * The migrations are listed in ascending order, and each covers exactly one version step. When
     * Room is given them, it chains them along the path between the two versions. A database at
     * version 1 runs all three in turn. One at version 2 runs only MIGRATION_2_3 and
     * MIGRATION_3_4. One already at version 4 runs none.
     */
    val ALL = arrayOf(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
}
