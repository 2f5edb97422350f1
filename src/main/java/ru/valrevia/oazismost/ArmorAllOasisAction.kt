/*
 * Runs the whole-ecosystem protection recipe, pushes every returned line to logs, clears workBusy
 * and shows a fixed confirmation toast whatever the outcome.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun armorAllOasisAction(ctx: Context, logs: MutableState<List<String>>, workBusy: MutableState<Boolean>) {
    val allLogs = OasisRecipes.armorAllOasis(ctx)
    for (msg in allLogs) { logs.pushLog(msg) }
    workBusy.value = false
    Toast.makeText(ctx, "Экосистема Оазис защищена!", Toast.LENGTH_SHORT).show()
}
