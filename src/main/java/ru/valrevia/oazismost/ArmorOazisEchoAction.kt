/*
 * Runs the OAZIS ECHO protection recipe, appends its log lines, clears workBusy and shows a fixed
 * toast whatever lines came back.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun armorOazisEchoAction(ctx: Context, logs: MutableState<List<String>>, workBusy: MutableState<Boolean>) {
    val echoLogs = OasisRecipes.armorOazisEcho(ctx)
    for (msg in echoLogs) { logs.pushLog(msg) }
    workBusy.value = false
    Toast.makeText(ctx, "ОАЗИС ЭХО защищён!", Toast.LENGTH_SHORT).show()
}
