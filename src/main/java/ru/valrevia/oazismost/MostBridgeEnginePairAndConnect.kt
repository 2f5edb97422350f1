/*
 * Pairs with each candidate host in turn using a pairing code, then connects. Input is checked
 * first, and every attempt publishes its progress in the state. The first successful pair stores a
 * flag in shared preferences, marks the state paired and returns autoConnect's result. If no host
 * pairs, the last exception message or a default reason is published and returned.
 */
package ru.valrevia.oazismost

import android.content.Context
import kotlinx.coroutines.CancellationException

suspend fun MostBridgeEngine.pairAndConnect(ctx: Context, port: Int, pairingCode: String): Result<String> {
    // Non-digits are stripped, so "123 456" becomes 123456 and passes; codes longer than six
    // digits are not rejected.
    val cleanCode = pairingCode.filter { it.isDigit() }
    if (port !in 1..65535 || cleanCode.length < 6) {
        val msg = "Нужен порт (5 цифр) и 6-значный код сопряжения"
        _state.value = _state.value.copy(statusText = msg, lastError = msg)
        return Result.failure(IllegalArgumentException(msg))
    }
    val manager = getManager(ctx)
    var lastFailure: Exception? = null
    for (host in candidateHosts()) {
        try {
            _state.value = _state.value.copy(statusText = "Сопряжение с $host:$port...", lastError = "")
            val paired = manager.pair(host, port, cleanCode)
            // A false result sets no lastFailure, so if every host returns false, the default
            // reason is used.
            if (paired) {
                ctx.getSharedPreferences("oazis_most_prefs", Context.MODE_PRIVATE).edit().putBoolean("paired_once", true).apply()
                _state.value = _state.value.copy(
                    pairedOnce = true,
                    statusText = "✅ Сопряжение успешно! Подключаюсь...",
                )
                return autoConnect(ctx)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            lastFailure = e
        }
    }
    val why = lastFailure?.message ?: "код устарел или окно сопряжения было закрыто"
    val msg = "Не удалось сопрячь (порт $port): $why"
    _state.value = _state.value.copy(statusText = msg, lastError = msg)
    // If no host threw, the failure is an IllegalStateException carrying the composed message.
    return Result.failure(lastFailure ?: IllegalStateException(msg))
}
