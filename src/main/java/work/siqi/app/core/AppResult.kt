package work.siqi.app.core

/**
 * Outcome of a repository, gateway or engine call: the value, the mapped error, or still loading.
 */
sealed interface AppResult<out T> {

    data class Success<out T>(val data: T) : AppResult<T>

    /** Any result that carries an error; [Error] is the only kind. */
    sealed interface Failure : AppResult<Nothing> {
        val error: AppError
    }

    data class Error(override val error: AppError) : Failure {
        constructor(message: String, cause: Throwable? = null) : this(AppError.Unknown(message, cause))
    }

    data object Loading : AppResult<Nothing>
}
