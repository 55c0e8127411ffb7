/*
 * Defines the Room table of locally installed plugins, indexed on isEnabled and installedAt.
 */
package work.siqi.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 插件实体 — 本地安装的插件记录。
 */
@Entity(
    tableName = "plugins",
    indices = [Index("isEnabled"), Index(value = ["installedAt"])],
)
/**
 * Omitted fields default to an empty JSON permission array, BUILTIN type, built-in status and no
 * script source.
 */
data class PluginEntity(
    @PrimaryKey val id: String,
    val name: String,
    val version: String,
    val description: String,
    val entryPoint: String,
    val isEnabled: Boolean,
    val installedAt: Long,
    @ColumnInfo(defaultValue = "'[]'") val permissionsJson: String = "[]", // JSON array
    @ColumnInfo(defaultValue = "'BUILTIN'") val pluginType: String = "BUILTIN",
    @ColumnInfo(defaultValue = "1") val isBuiltIn: Boolean = true,
    // #TECH: 脚本插件源码
    @ColumnInfo(defaultValue = "''") val scriptContent: String = "",
)
