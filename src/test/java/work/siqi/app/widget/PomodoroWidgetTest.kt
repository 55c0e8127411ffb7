package work.siqi.app.widget

import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.AppWorkManagerRule
import work.siqi.app.service.TimerMode
import work.siqi.app.service.TimerServiceBus

@RunWith(AndroidJUnit4::class)
class PomodoroWidgetTest {

    @get:Rule
    val work = AppWorkManagerRule()

    @Test
    fun toggleStartsPausesAndResumesAndStatusFollows() {
        TimerServiceBus.configurePomodoro(25, 5)
        TimerServiceBus.resetMode(TimerMode.POMODORO)
        TimerServiceBus.selectMode(TimerMode.COUNTDOWN)
        val done = TimerServiceBus.state.value.completedPomodoros
        val host = WidgetHost(SiqiPomodoroWidgetReceiver::class.java)
        host.awaitText("专注阶段 · 待机")
        assertTrue(host.texts().toString(), host.texts().containsAll(listOf("25:00", "已完成 $done 个番茄", "开始")))

        host.tap("开始")
        host.awaitText("专注阶段 · 运行中")
        assertEquals(TimerMode.POMODORO, TimerServiceBus.state.value.activeMode)
        host.tap("暂停")
        host.awaitText("专注阶段 · 已暂停")
        assertTrue(TimerServiceBus.state.value.isPaused)
        host.tap("开始")
        host.awaitText("专注阶段 · 运行中")
        assertTrue(TimerServiceBus.state.value.let { it.isRunning && !it.isPaused })
        TimerServiceBus.resetMode(TimerMode.POMODORO)
    }
}
