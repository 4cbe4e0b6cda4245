/*
 * Holds two long-lived coroutine scopes, one on the IO dispatcher and one on Default, each backed
 * by a SupervisorJob so that a failing child does not cancel its siblings. Callers start work
 * through launchIO or launchDefault, or take a scope directly to pass to helpers. Cancelling a
 * scope is permanent because the vals are never rebuilt, so any later launch on it starts already
 * cancelled.
 */
package `in`.mellavo.admon.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Centralized coroutine management for Admon SDK
 * Uses separate supervisor scopes for I/O and computational work
 */
object CoroutineManager {
    private val ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val defaultScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Starts true and is cleared only by shutdown. isActive also checks both scopes, so cancelling
     * just one scope already makes the manager report inactive.
     */
    private var isInitialized = true

    /**
     * Launches a new coroutine in the default scope with the given block
     *
     * @param block The suspending block to execute
     * @return The launched Job
     */
    fun launchDefault(block: suspend CoroutineScope.() -> Unit): Job {
        return defaultScope.launch(block = block)
    }

    fun launchIO(block: suspend CoroutineScope.() -> Unit): Job {
        return ioScope.launch(block = block)
    }

    fun getDefaultScope(): CoroutineScope {
        return defaultScope
    }

    fun getIOScope(): CoroutineScope {
        return ioScope
    }
    fun cancelDefaultOperations() {
        defaultScope.cancel()
        Logger.d("AdmonCoroutineManager: All computational operations cancelled")
    }

    /**
     * Cancels every job running on ioScope, whether it was started by launchIO or by code that
     * received the scope from getIOScope.
     */
    fun cancelIOOperations() {
        ioScope.cancel()
        Logger.d("AdmonCoroutineManager: All I/O operations cancelled")
    }

    /**
     * Shutdown all operations and cleanup resources
     */
    fun shutdown() {
        try {
            ioScope.cancel()
            defaultScope.cancel()
            isInitialized = false
            Logger.d("AdmonCoroutineManager: All operations cancelled and manager shutdown")
        } catch (e: Exception) {
            Logger.d("AdmonCoroutineManager: Error during shutdown: ${e.message}")
        }
    }

    /**
     * For example, after cancelDefaultOperations alone, isInitialized is still true but
     * defaultScope is inactive, so this returns false.
     */
    fun isActive(): Boolean {
        return isInitialized && ioScope.isActive && defaultScope.isActive
    }

    /**
     * Debug information about current operations
     */
    fun getStatus(): String {
        return "CoroutineManager Status: " +
                "Initialized=$isInitialized, " +
                "IO Scope Active=${ioScope.isActive}, " +
                "Default Scope Active=${defaultScope.isActive}"
    }
}
