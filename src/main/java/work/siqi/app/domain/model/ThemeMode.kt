/*
 * Maps the three theme choices to stored strings and display labels, and decides whether to use
 * the dark theme from the chosen mode plus the system setting.
 */
package work.siqi.app.domain.model

/** 应用支持的三种主题模式。 */
enum class ThemeMode(val storageValue: String, val displayName: String) {
    SYSTEM("system", "跟随系统"),
    LIGHT("light", "浅色"),
    DARK("dark", "深色");

    /** 根据当前模式和系统状态，计算是否应使用深色主题。 */
    fun shouldUseDarkTheme(isSystemInDarkTheme: Boolean): Boolean = when (this) {
        // Only SYSTEM defers to the platform flag; LIGHT and DARK ignore it.
        SYSTEM -> isSystemInDarkTheme
        LIGHT -> false
        DARK -> true
    }

    companion object {
        /** 按存储值（忽略大小写）解析主题模式，未知值或空值回落为 SYSTEM。 */
        fun fromStorageValue(value: String?): ThemeMode =
            entries.firstOrNull { it.storageValue.equals(value, ignoreCase = true) } ?: SYSTEM
    }
}
