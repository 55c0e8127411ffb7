/*
 * Groups the io, default and main coroutine dispatchers that callers receive by injection.
 */
package work.siqi.app.core

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
    val main: CoroutineDispatcher
}
