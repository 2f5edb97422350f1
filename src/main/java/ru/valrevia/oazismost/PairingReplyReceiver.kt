/*
 * Handles the inline reply from a pairing notification. It reads the port and the typed code, then
 * runs pairing and connection on an IO coroutine while goAsync keeps the broadcast alive. When
 * that finishes, it posts a result notification, and on success it also sends a stop action to
 * PairingService.
 */
package ru.valrevia.oazismost

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class PairingReplyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "ru.valrevia.oazismost.PAIR_REPLY") return

        // A missing port extra defaults to 0 and a missing reply becomes an empty code, and both
        // are passed on unchanged.
        val port = intent.getIntExtra("extra_port", 0)
        val results = RemoteInput.getResultsFromIntent(intent)
        val code = results?.getCharSequence("key_pairing_code")?.toString().orEmpty()

        // goAsync keeps the receiver alive past onReceive, and finish must run once, hence the
        // finally block.
        val pendingResult = goAsync()
        // Each broadcast gets its own scope, which is cancelled after finish.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        scope.launch {
            try {
                val result = MostBridgeEngine.pairAndConnect(context.applicationContext, port, code)
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                
                val pi = PendingIntent.getActivity(
                    context,
                    3,
                    Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                val msgTitle = if (result.isSuccess) "🚀 Оазис Мост подключён!" else "⚠ Ошибка сопряжения"
                val msgText = if (result.isSuccess) "Нажмите, чтобы включить броню ЭХО, чистку и Анти-Шпион"
                else result.exceptionOrNull()?.message ?: "Проверьте 6-значный код и попробуйте снова"

                val note = NotificationCompat.Builder(context, CH_PAIRING)
                    .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                    .setContentTitle(msgTitle)
                    .setContentText(msgText)
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build()

                // Because the id is fixed at 4101, each new result replaces the previous result
                // notification.
                nm.notify(4101, note)

                if (result.isSuccess) {
                    context.startService(Intent(context, PairingService::class.java).setAction("ru.valrevia.oazismost.PAIR_STOP"))
                }
            } finally {
                pendingResult.finish()
                scope.cancel()
            }
        }
    }
    companion object {
        private const val CH_PAIRING = "oazis_most_pairing"
    }
}
