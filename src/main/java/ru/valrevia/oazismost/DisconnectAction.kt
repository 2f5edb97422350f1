/*
 * Disconnects the bridge and logs a notice; no busy flag is touched.
 */
package ru.valrevia.oazismost

import android.content.Context

suspend fun disconnectAction(ctx: Context, pushLog: (String) -> Unit) {
    MostBridgeEngine.disconnect(ctx)
    pushLog("ℹ Мост отключён")
}
