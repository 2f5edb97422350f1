/*
 * Scales the screen density down and starts a confirm countdown, saving the earlier value so it
 * can be restored.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// The apply lambda from Turbo's DPI card: remember the current density (440 if it can't be read),
// lower it by ~14% but not below 300, then start the 10-second confirm countdown.
internal suspend fun applyTurboDpi(ctx: Context, prevDpi: MutableState<Int?>, dpiConfirmSec: MutableIntState) {
    val cur = OasisRecipes.readDpi(ctx) ?: 440
    prevDpi.value = cur
    // For example, 440 becomes 378 (378.4 truncated), while 340 gives 292, which is raised to 300.
    val next = (cur * 0.86).toInt().coerceAtLeast(300)
    OasisRecipes.setDpi(ctx, next)
    dpiConfirmSec.intValue = 10
}
