/*
 * Robolectric tests that drive the bridge against a StandInAdbd device reached at 127.0.0.1.
 * freshBridge resets the engine, found feeds a resolved port to PortResolveListener as discovery
 * would, and paired pairs through the manager. PairedDeviceTest runs these steps in that order
 * before each subclass test. BridgeTest tests either drive MainActivity through Screen or call
 * MostBridgeEngine directly. They check the shown text, the prefs, the notifications and
 * bridgeFlow.
 */
package ru.valrevia.oazismost

import android.app.Application
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.net.nsd.NsdServiceInfo
import android.os.Bundle
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress

/** Resets the bridge and reports a port as NSD would. */
fun freshBridge(app: Context) {
    // Disconnecting first and then replacing the state means no connection or lastError carries
    // into the next test.
    MostBridgeEngine.disconnect(app)
    MostBridgeEngine._state.value = BridgeState()
}

/**
 * Builds an NsdServiceInfo at the loopback address. The pairing flag decides whether the port
 * counts as a pairing or a connect port.
 */
fun found(port: Int, pairing: Boolean) = PortResolveListener(pairing).onServiceResolved(
    NsdServiceInfo().apply { this.port = port; host = InetAddress.getLoopbackAddress() })

/**
 * The default code matches startDevice's default, so pairing is expected to succeed. It fails the
 * test otherwise.
 */
fun paired(app: Context, dev: device.StandInAdbd, code: String = "482913") =
    assertTrue(MostBridgeEngine.getManager(app).pair("127.0.0.1", dev.pairPort, code))

/** A fresh bridge and a device stand-in that this app is paired with and has found. */
abstract class PairedDeviceTest {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var dev: device.StandInAdbd
    protected fun state(name: String) = java.io.File(dev.stateDir, name)

    // Order matters: reset, start the device, pair, then announce the connect port.
    @Before
    fun connect() {
        freshBridge(app)
        dev = startDevice()
        paired(app, dev)
        found(dev.connectPort, pairing = false)
    }

    // Closes the device, then settles so queued main-looper work runs before the next test.
    @After
    fun stop() {
        dev.close()
        settle(ms = 300)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class BridgeTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun reset() = freshBridge(app)

    @After
    fun drain() = settle(ms = 300)

    /**
     * The code is typed with a space ("482 913") and still pairs. The messages are awaited in
     * order, then the persisted paired_once flag and bridgeFlow are both checked.
     */
    @Test
    fun pairsByCodeOnScreenThenReadsTheBattery() {
        startDevice("482913").use { dev ->
            found(dev.connectPort, pairing = false)
            Screen().type(0, dev.pairPort.toString()).type(1, "482 913").click("Сопрячь")
                .waitFor("✅ Сопряжение и подключение выполнены!").waitFor("🟢 Подключён").waitFor("Заряд: 85% · 31.2 °C · 4012 мВ")
            assertTrue(app.getSharedPreferences("oazis_most_prefs", Context.MODE_PRIVATE).getBoolean("paired_once", false))
            assertTrue(bridgeFlow.value.pairedOnce)
        }
    }

    @Test
    fun refusesAShortCodeAndAWrongOne() = runBlocking {
        startDevice("482913").use { dev ->
            val short = MostBridgeEngine.pairAndConnect(app, dev.pairPort, "12")
            assertEquals("Нужен порт (5 цифр) и 6-значный код сопряжения", short.exceptionOrNull()?.message)
            val wrong = MostBridgeEngine.pairAndConnect(app, dev.pairPort, "111111")
            assertEquals("Не удалось сопрячь (порт ${dev.pairPort}): код устарел или окно сопряжения было закрыто", wrong.exceptionOrNull()?.message)
            assertEquals(wrong.exceptionOrNull()?.message, bridgeFlow.value.lastError)
            assertFalse(bridgeFlow.value.pairedOnce || bridgeFlow.value.connected)
        }
    }

    @Test
    fun leavingTheScreenWhileConnectingDoesNotCallAGoodPairingFailed() {
        startDevice("482913").use { dev ->
            val screen = Screen().type(0, dev.pairPort.toString()).type(1, "482913").click("Сопрячь")
            settle({ bridgeFlow.value.pairedOnce })
            screen.controller.destroy()
            Screen().waitFor("Сопряжение успешно")
            assertEquals("", bridgeFlow.value.lastError)
        }
    }

    @Test
    fun pairsThroughTheNotificationReply() {
        startDevice("482913").use { dev ->
            Screen()
            found(dev.connectPort, pairing = false)
            found(dev.pairPort, pairing = true)
            val start = shadowOf(app).nextStartedService
            assertEquals(dev.pairPort, start.getIntExtra("extra_port", 0))
            val service = Robolectric.buildService(PairingService::class.java, start).create().startCommand(0, 1).get()
            val action = shadowOf(service).lastForegroundNotification.actions[0]
            val reply = Intent()
            RemoteInput.addResultsToIntent(action.remoteInputs, reply, Bundle().apply { putCharSequence("key_pairing_code", "482913") })
            action.actionIntent.send(app, 0, reply)
            val nm = app.getSystemService(NotificationManager::class.java)
            settle({ shadowOf(nm).getNotification(4101) != null })
            assertEquals("🚀 Оазис Мост подключён!", shadowOf(nm).getNotification(4101).extras.getString("android.title"))
            assertEquals("ru.valrevia.oazismost.PAIR_STOP", shadowOf(app).nextStartedService.action)
            assertTrue(bridgeFlow.value.connected)
        }
    }

    @Test
    fun autoConnectNeedsPairingThenConnectsAndDisconnects() {
        startDevice().use { dev ->
            found(dev.connectPort, pairing = false)
            val screen = Screen().click("Автоподключение").waitFor("⚠ Не удалось подключиться (порт ${dev.connectPort}, 5555)")
            paired(app, dev)
            screen.click("Автоподключение").waitFor("✅ Мост подключён автоматически!").waitFor("Заряд: 85%")
                .click("Отключить").waitFor("ℹ Мост отключён").waitFor("⚪ Не подключён")
        }
    }

    @Test
    fun connectsToPort5555RefreshesTheXrayAndClearsTheLog() {
        // The device listens on 5555 so the "Порт 5555" button reaches it. After "Сброс", the
        // refresh line must be gone.
        startDevice(connectPort = 5555).use { dev ->
            paired(app, dev)
            val screen = Screen().click("Порт 5555").waitFor("✅ Подключено к порту 5555!")
                .click("Обновить").waitFor("🔋 Рентген обновлён: 85%, 31.2 °C, 71G").click("Сброс")
            settle(ms = 300)
            assertFalse("Рентген обновлён" in screen.text())
        }
    }

    @Test
    fun execConnectsFirstTimesOutAndReportsADeadLink() = runBlocking {
        val dev = startDevice()
        paired(app, dev)
        found(dev.connectPort, pairing = false)
        assertEquals("hi\n", MostBridgeEngine.exec(app, 5000, "echo hi").getOrThrow())
        assertEquals("Команда превысила время ожидания (1с) или канал сброшен",
            MostBridgeEngine.exec(app, 1000, "sleep 2").exceptionOrNull()?.message)
        dev.close()
        assertTrue(MostBridgeEngine.exec(app, 5000, "echo hi").isFailure)
        assertFalse(bridgeFlow.value.connected)
    }
}
