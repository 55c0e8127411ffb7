/*
 * Lists each home-screen widget the app offers, with a display title, a grid size, a summary text
 * and the receiver class that backs it.
 */
package work.siqi.app.ui.widgets

import work.siqi.app.widget.SiqiPomodoroWidgetReceiver
import work.siqi.app.widget.SiqiQuickNoteWidgetReceiver
import work.siqi.app.widget.SiqiQuickWidgetReceiver

/**
 * sizeSpec is a plain "columns x rows" string that is never parsed here, and receiverClass accepts
 * any Class.
 */
enum class SiqiWidgetKind(
    val title: String,
    val sizeSpec: String,
    val summary: String,
    val receiverClass: Class<*>,
) {
    QUICK_AI(
        title = "AI 快捷入口",
        sizeSpec = "2x2",
        summary = "点开直达思祈.Work AI 工作台或新会话，适配浅色/深色主题",
        receiverClass = SiqiQuickWidgetReceiver::class.java,
    ),
    QUICK_NOTE(
        title = "快速笔记",
        sizeSpec = "4x1",
        summary = "桌面展示最新笔记摘要，点击直达本页「输入即存」并同步 Room",
        receiverClass = SiqiQuickNoteWidgetReceiver::class.java,
    ),
    POMODORO(
        title = "番茄钟状态",
        sizeSpec = "2x2",
        summary = "实时显示专注/休息阶段、剩余时长与完成数，支持桌面直接启停",
        receiverClass = SiqiPomodoroWidgetReceiver::class.java,
    ),
}
