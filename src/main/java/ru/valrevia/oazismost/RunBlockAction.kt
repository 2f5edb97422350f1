/*
 * Runs the caller's suspending block and logs the string it returns, then clears the busy flag and
 * shows that string as a short toast.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun runBlockAction(
    ctx: Context,
    busy: MutableState<Boolean>,
    pushLog: (String) -> Unit,
    block: suspend () -> String
) {
    val msg = block()
    pushLog(msg)
    busy.value = false
    Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
}
