/*
 * Runs a command through execRaw under a time limit, with one recovery attempt. autoConnect runs
 * before the first attempt if the manager is not connected. On any failure other than the caller's
 * cancellation the manager is disconnected and the published state is marked disconnected.
 * autoConnect and execRaw are then tried once more with the same timeout.
 */
package ru.valrevia.oazismost

import android.content.Context
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * Runs [command] within [timeoutMs], connecting first when not connected.
 * If the run fails, the connection is dropped, re-established once and the command is retried.
 */
internal suspend fun MostBridgeEngine.exec(ctx: Context, timeoutMs: Long, command: String): Result<String> {
    try {
        if (!getManager(ctx).isConnected) {
            val connRes = autoConnect(ctx)
            if (connRes.isFailure) return Result.failure(connRes.exceptionOrNull()!!)
        }
        trace("exec(${timeoutMs}ms): ${command.take(70)}")
        // A timeout from withTimeout is an Exception subtype, so it also goes into the reconnect
        // path below.
        return Result.success(withTimeout(timeoutMs) { execRaw(ctx, command) })
    } catch (e: Exception) {
        // Leaving the screen cancels the run; only a timeout goes on to the reconnect path.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        trace("exec ERR: ${e::class.java.simpleName}: ${e.message}")
        // Drop the broken connection and mark the state as disconnected
        runCatching { getManager(ctx).disconnect() }
        // The state is set directly because runCatching swallows any disconnect failure, so
        // observers see the disconnected state either way.
        _state.value = _state.value.copy(connected = false)
        try {
            val reconnect = autoConnect(ctx)
            if (reconnect.isSuccess) {
                return Result.success(withTimeout(timeoutMs) { execRaw(ctx, command) })
            }
        } catch (retryEx: Exception) {
            trace("exec RETRY ERR: ${retryEx::class.java.simpleName}: ${retryEx.message}")
            // The seconds use integer division: 15000 ms shows 15, and 1500 ms shows 1.
            return Result.failure(IllegalStateException(
                "Команда превысила время ожидания (${timeoutMs / 1000}с) или канал сброшен"))
        }
        // Reached when the reconnect returns a failure without throwing, so the original exception
        // is reported.
        return Result.failure(e)
    }
}
