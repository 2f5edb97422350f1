/*
 * Protects one app given pkg and title. The single message returned is both logged and toasted,
 * with workBusy cleared in between.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun armorSingleAppAction(ctx: Context, pkg: String, title: String, logs: MutableState<List<String>>, workBusy: MutableState<Boolean>) {
    val msg = OasisRecipes.armorSingleApp(ctx, pkg, title)
    logs.pushLog(msg)
    workBusy.value = false
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}
