/*
 * Supplies the activity with the theme mode chosen in settings, following the stored settings so
 * a change made on the settings screen restyles the whole app at once.
 */
package work.siqi.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import work.siqi.app.domain.model.ThemeMode
import work.siqi.app.domain.usecase.ManageSettingsUseCase

@HiltViewModel
class MainViewModel @Inject constructor(
    manageSettingsUseCase: ManageSettingsUseCase
) : ViewModel() {
    /**
     * SYSTEM until the stored settings are first read.
     */
    val themeMode: StateFlow<ThemeMode> = manageSettingsUseCase.getSettingsFlow()
        .map { it.themeMode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ThemeMode.SYSTEM)
}
