/*
 * Holds a calculator's editable expression and its last error in state flows, and merges them with
 * the stored history into one UI state that also shows a live preview of the result. The editing
 * methods change the expression and clear any error. evaluateAndSave replaces the expression with
 * its formatted result and saves the pair to history in the background. The delete and clear calls
 * also reach the repository asynchronously.
 */
package work.siqi.app.ui.tools

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import work.siqi.app.core.tools.CalculatorEngine
import work.siqi.app.core.tools.CalculatorResult
import work.siqi.app.domain.repository.CalculatorHistoryRepository

@HiltViewModel
class CalculatorViewModel @Inject constructor(
    private val historyRepository: CalculatorHistoryRepository,
) : ViewModel() {
    private val expressionFlow = MutableStateFlow("")
    private val errorFlow = MutableStateFlow<String?>(null)

    /**
     * The state is recomputed whenever the expression, the error or the history emits, and the
     * upstream stays collected for five seconds after the last subscriber leaves.
     */
    val uiState: StateFlow<CalculatorUiState> = combine(
        expressionFlow,
        errorFlow,
        historyRepository.observeHistory(),
    ) { expression, error, history ->
        val preview = if (expression.isBlank()) {
            ""
        } else {
            // A failed evaluation leaves the preview empty instead of showing a message, so errors
            // appear only after evaluateAndSave.
            when (val result = CalculatorEngine.evaluate(expression)) {
                is CalculatorResult.Success -> result.formatted
                is CalculatorResult.Error -> ""
            }
        }
        CalculatorUiState(
            expression = expression,
            previewResult = preview,
            errorMessage = error,
            history = history,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = CalculatorUiState(),
    )

    fun setExpression(value: String) {
        expressionFlow.value = value
        // Every edit drops the error, so a message never outlives the expression it described.
        errorFlow.value = null
    }

    fun appendToken(token: String) {
        expressionFlow.value = expressionFlow.value + token
        errorFlow.value = null
    }

    fun backspace() {
        val current = expressionFlow.value
        if (current.isNotEmpty()) {
            expressionFlow.value = current.dropLast(1)
        }
        errorFlow.value = null
    }

    fun clearExpression() {
        expressionFlow.value = ""
        errorFlow.value = null
    }

    fun evaluateAndSave(onResult: (String) -> Unit = {}) {
        // The trimmed text is both evaluated and recorded, so " 2+3 " is saved as "2+3".
        val expr = expressionFlow.value.trim()
        when (val result = CalculatorEngine.evaluate(expr)) {
            is CalculatorResult.Success -> {
                errorFlow.value = null
                expressionFlow.value = result.formatted
                // The history write is launched separately, so onResult may fire before the record
                // is stored.
                viewModelScope.launch {
                    historyRepository.addRecord(expr, result.formatted)
                }
                onResult(result.formatted)
            }
            is CalculatorResult.Error -> {
                errorFlow.value = result.message
            }
        }
    }

    fun deleteHistoryItem(id: String) {
        viewModelScope.launch {
            historyRepository.deleteRecord(id)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            historyRepository.clearAll()
        }
    }
}
