/*
 * Pairs with the bridge using port and code, connects, and only on success refreshes bat from the
 * battery xray. It then clears workBusy and logs a success line or the pairing error message.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * СОПРЯЖЕНИЕ: сопрягает по порту и коду, подключает мост и при успехе читает батарейный рентген.
 */
internal suspend fun pairAndConnectAction(
    ctx: Context,
    port: Int,
    code: String,
    bat: MutableState<BatteryXray?>,
    workBusy: MutableState<Boolean>,
    logs: MutableState<List<String>>
) {
    val result = MostBridgeEngine.pairAndConnect(ctx, port, code)
    
    if (result.isSuccess) {
        val xray = OasisRecipes.readBatteryXray(ctx)
        // A failed read keeps the old bat value.
        if (xray.isSuccess) bat.value = xray.getOrThrow()
    }
    
    workBusy.value = false
    
    val msg = if (result.isSuccess) {
        "✅ Сопряжение и подключение выполнены!"
    } else {
        "⚠ ${result.exceptionOrNull()?.message}"
    }
    logs.pushLog(msg)
}
