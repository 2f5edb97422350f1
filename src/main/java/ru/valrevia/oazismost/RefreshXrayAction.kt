/*
 * Rereads the battery reading; on success it is stored and its level, temperature and free data
 * are logged, otherwise the error message is logged.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.runtime.MutableState

suspend fun refreshXrayAction(
    ctx: Context,
    xray: MutableState<BatteryXray>,
    busy: MutableState<Boolean>,
    pushLog: (String) -> Unit
) {
    val r = OasisRecipes.readBatteryXray(ctx)
    r.onSuccess { xray.value = it; pushLog("🔋 Рентген обновлён: ${it.level}, ${it.tempC}, ${it.dataFree}") }
    r.exceptionOrNull()?.let { pushLog("⚠ Рентген: ${it.message}") }
    // The busy flag is cleared in both cases.
    busy.value = false
}
