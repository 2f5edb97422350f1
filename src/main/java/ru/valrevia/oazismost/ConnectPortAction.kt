/*
 * Connects the bridge to the given port, then clears the busy flag and logs either a success line
 * or the error message.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun connectPortAction(
    ctx: Context,
    port: Int,
    xray: MutableState<BatteryXray>,
    busy: MutableState<Boolean>,
    pushLog: (String) -> Unit
) {
    val r = MostBridgeEngine.connectPort(ctx, port)
    // The battery reading is refreshed only after a successful connection; if that read fails, the
    // previous reading stays.
    if (r.isSuccess) OasisRecipes.readBatteryXray(ctx).onSuccess { xray.value = it }
    busy.value = false
    pushLog(if (r.isSuccess) "✅ Подключено к порту $port!" else "⚠ ${r.exceptionOrNull()?.message}")
}
