/*
 * The app's single activity: it draws the navigation graph inside the app theme, lays it out by
 * the window's width class, and opens the route an intent (from a widget or notification) carries
 * in EXTRA_TARGET_ROUTE, both at launch and when a new intent reaches the running activity.
 */
package work.siqi.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.AndroidEntryPoint
import work.siqi.app.ui.navigation.SiqiApp
import work.siqi.app.ui.theme.SiqiTheme

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    private val viewModel: MainViewModel by viewModels()

    /**
     * The route still to be opened; SiqiApp clears it through onTargetRouteConsumed once it has
     * navigated there.
     */
    private var pendingTargetRoute by mutableStateOf<String?>(null)

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A recreated activity has already handled its launch intent.
        if (savedInstanceState == null) {
            pendingTargetRoute = intent?.getStringExtra(EXTRA_TARGET_ROUTE)
        }
        setContent {
            val themeMode by viewModel.themeMode.collectAsStateWithLifecycle()
            val windowSizeClass = calculateWindowSizeClass(this)
            SiqiTheme(themeMode = themeMode) {
                SiqiApp(
                    layoutMode = windowSizeClass.widthSizeClass,
                    pendingTargetRoute = pendingTargetRoute,
                    onTargetRouteConsumed = { pendingTargetRoute = null }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        intent.getStringExtra(EXTRA_TARGET_ROUTE)?.let { pendingTargetRoute = it }
    }

    companion object {
        /** Intent extra holding a navigation route such as "tools/timer" to open on arrival. */
        const val EXTRA_TARGET_ROUTE = "target_route"
    }
}
