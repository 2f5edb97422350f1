/*
 * Runs the caller's suspending block and logs its result, then clears the busy flag and shows the
 * result as a short toast.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

suspend fun runBlockLongAction(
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
