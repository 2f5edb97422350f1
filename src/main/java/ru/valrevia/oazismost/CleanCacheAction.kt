/*
 * Runs the cache clean and logs its message, then refreshes the battery reading if it can be read.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun cleanCacheAction(
    ctx: Context,
    xray: MutableState<BatteryXray>,
    busy: MutableState<Boolean>,
    pushLog: (String) -> Unit
) {
    val msg = OasisRecipes.lightningCleanCache(ctx)
    pushLog(msg)
    OasisRecipes.readBatteryXray(ctx).onSuccess { xray.value = it }
    // The busy flag is cleared before the same message appears as a long toast.
    busy.value = false
    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
}
