/*
 * Keeps a copy of the most recently edited note in private SharedPreferences for the home-screen
 * widgets, supplies the light/dark colour pair they share, builds the tap action that opens the app
 * on a route, and redraws every widget. Saving the copy and refreshing are separate calls: saving
 * alone redraws no widget.
 */
package work.siqi.app.widget

import android.content.Context
import android.content.Intent
import androidx.glance.action.Action
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.updateAll
import androidx.glance.color.ColorProviders
import androidx.glance.material3.ColorProviders
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import work.siqi.app.MainActivity
import work.siqi.app.ui.theme.siqiDarkColorScheme
import work.siqi.app.ui.theme.siqiLightColorScheme

// 文件作用：存放桌面小组件共用的 SharedPreferences 镜像、配色和全局刷新入口。
// 返回值：仅提供保存/读取镜像数据和刷新所有挂件的函数，不返回业务实体。
object SiqiWidgetShared {

    /**
     * All three keys sit in one preference file, so the title, content and time are written
     * together in one edit.
     */
    private const val PREF_NAME = "siqi_widget_state_mirror"
    private const val KEY_LATEST_NOTE_TITLE = "latest_note_title"
    private const val KEY_LATEST_NOTE_CONTENT = "latest_note_content"
    private const val KEY_LATEST_NOTE_TIME = "latest_note_time"

    /**
     * 挂件共用的浅色/深色配色。
     */
    val colors: ColorProviders = ColorProviders(siqiLightColorScheme, siqiDarkColorScheme)

    /**
     * 点击挂件打开应用并跳转到 [route]（由 MainActivity 读取 EXTRA_TARGET_ROUTE）。CLEAR_TOP 与
     * SINGLE_TOP 让已在运行的界面经 onNewIntent 接收路由，而不是再叠一个新界面。
     */
    fun openRouteAction(context: Context, route: String): Action = actionStartActivity(
        Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(MainActivity.EXTRA_TARGET_ROUTE, route)
        },
    )

    /**
     * 保存最近一次修改便签的镜像。
     */
    fun saveLatestNoteMirror(context: Context, title: String, content: String, updatedAt: Long) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new values.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LATEST_NOTE_TITLE, title)
            .putString(KEY_LATEST_NOTE_CONTENT, content)
            .putLong(KEY_LATEST_NOTE_TIME, updatedAt)
            .apply()
    }

    /**
     * 读取最近一次修改便签的镜像数据。
     */
    fun readLatestNoteMirror(context: Context): Triple<String, String, Long> {
        val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // If nothing has been saved yet, both strings come back empty and the time is 0, so a time
        // of 0 means no note has been mirrored.
        val title = pref.getString(KEY_LATEST_NOTE_TITLE, "").orEmpty()
        val content = pref.getString(KEY_LATEST_NOTE_CONTENT, "").orEmpty()
        val updatedAt = pref.getLong(KEY_LATEST_NOTE_TIME, 0L)
        return Triple(title, content, updatedAt)
    }

    /**
     * Moves on each refreshAllWidgets call. Glance calls provideGlance once per session and
     * update() on a running session only recomposes, so the note widget re-reads the mirror when
     * this moves.
     */
    private val refreshes = MutableStateFlow(0)
    val refreshCount: StateFlow<Int> = refreshes.asStateFlow()

    /**
     * 刷新全部桌面小组件，单个挂件刷新失败不影响其余挂件。
     */
    suspend fun refreshAllWidgets(context: Context) {
        refreshes.update { it + 1 }
        // Each update is wrapped on its own, so an exception from one widget is dropped and the
        // next one still refreshes. The caller is never told of a failure.
        runCatching { SiqiQuickWidget().updateAll(context) }
        runCatching { SiqiQuickNoteWidget().updateAll(context) }
        runCatching { SiqiPomodoroWidget().updateAll(context) }
    }
}
