package work.siqi.app

import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import work.siqi.app.ui.chat.ChatViewModel

@RunWith(AndroidJUnit4::class)
class HiltComponentTest {

    /** SiqiApplication builds the component from its context; MainActivity's Hilt factory asks it for the view model. */
    @Test
    fun componentOfTheApplicationMakesChatViewModel() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                val viewModel = ViewModelProvider(activity)[ChatViewModel::class.java]
                assertEquals(ChatViewModel::class.java, viewModel.javaClass)
            }
        }
    }
}
