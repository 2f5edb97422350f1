/*
 * Connects the bridge automatically and, only on success, reads the battery xray into bat. It then
 * clears workBusy and logs a success line or the connect error message.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * АВТОПОДКЛЮЧЕНИЕ: поднимает мост автоматически и при успехе читает батарейный рентген.
 */
internal suspend fun autoConnectAndReadXray(
    ctx: Context,
    bat: MutableState<BatteryXray?>,
    workBusy: MutableState<Boolean>,
    logs: MutableState<List<String>>
) {
    val result = MostBridgeEngine.autoConnect(ctx)
    
    if (result.isSuccess) {
        val xray = OasisRecipes.readBatteryXray(ctx)
        // A failed read is dropped silently, so bat keeps its previous value.
        if (xray.isSuccess) bat.value = xray.getOrThrow()
    }
    
    workBusy.value = false
    
    val msg = if (result.isSuccess) {
        "✅ Мост подключён автоматически!"
    } else {
        "⚠ ${result.exceptionOrNull()?.message}"
    }
    logs.pushLog(msg)
}
