/*
 * Awaits the shared deferred for at most two seconds; withTimeout throws
 * TimeoutCancellationException when that time runs out.
 */
package `in`.mellavo.admon.multiMediation

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout

class ShowAnyAdAvailableWithTimeout(private val future : CompletableDeferred<Boolean>){
    suspend fun run(): Boolean {
        return withTimeout(2000) {
            future.await()
        }
    }
}
