/*
 * Keeps the pairing offer in a foreground notification while the system's pairing dialog is open:
 * its inline reply takes the 6-digit code and hands it, with the pairing port, to
 * PairingReplyReceiver. "ru.valrevia.oazismost.PAIR_STOP" removes it.
 */
package ru.valrevia.oazismost

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.app.ServiceCompat

class PairingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop action removes the notification along with the foreground state.
        if (intent?.action == "ru.valrevia.oazismost.PAIR_STOP") {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        // A missing port becomes 0, and the notification then shows "порт 0".
        val port = intent?.getIntExtra("extra_port", 0) ?: 0
        // Channels exist only from API 26. Creating the same channel again on every start is
        // harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel("oazis_most_pairing", "Сопряжение", NotificationManager.IMPORTANCE_HIGH))
        }
        // The fixed request code with FLAG_UPDATE_CURRENT makes a new start replace the port extra
        // in the existing PendingIntent. The intent must be mutable so the system can attach the
        // typed reply to it.
        val reply = PendingIntent.getBroadcast(
            this, 2,
            Intent(this, PairingReplyReceiver::class.java).setAction("ru.valrevia.oazismost.PAIR_REPLY").putExtra("extra_port", port),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        // The typed code arrives in the broadcast under this key.
        val input = RemoteInput.Builder("key_pairing_code").setLabel("6-значный код").build()
        val note = NotificationCompat.Builder(this, "oazis_most_pairing")
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle("Сопряжение Оазис Мост (порт $port)")
            .setContentText("Введите 6-значный код из «Отладки по Wi-Fi»")
            .addAction(NotificationCompat.Action.Builder(0, "Ввести код", reply).addRemoteInput(input).build())
            .setOngoing(true)
            .build()
        // The fixed id 4100 makes each start update the same notification instead of adding
        // another one. The connected-device type is passed only on API 29 and later.
        ServiceCompat.startForeground(this, 4100, note,
            if (Build.VERSION.SDK_INT >= 29) ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE else 0)
        // If the process is killed, the service is not recreated. It returns only through a new
        // start from updateDiscoveredPairPort.
        return START_NOT_STICKY
    }
}
