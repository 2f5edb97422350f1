/*
 * Runs the app's tabs end to end under Robolectric through the fluent Screen helper. Each test
 * checks both the status lines on screen and the device state entries the actions leave behind.
 * Most tests start from connectedScreen. The first test and the console test begin unconnected.
 * tenSecondsPass advances the main looper clock so timed rollbacks fire.
 */
package ru.valrevia.oazismost

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class TabsTest : PairedDeviceTest() {
    /**
     * Eleven one-second ticks rather than ten carry the clock past a ten-second deadline even when
     * the countdown starts partway into a second. settle runs after every tick.
     */
    private fun tenSecondsPass() = repeat(11) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        settle(ms = 50)
    }

    private fun connectedScreen(): Screen {
        // getOrThrow fails the test at once on a failed autoConnect instead of leaving waitFor to
        // time out.
        runBlocking { MostBridgeEngine.autoConnect(app).getOrThrow() }
        return Screen().waitFor("🟢 Подключён")
    }

    @Test
    fun tabsOpenFromTheBridgeTabAndTheirBannersLeadBack() {
        // With no connection, the Shield and Turbo tabs show a banner that leads back to the
        // pairing screen, while Oasis returns through its back button.
        Screen().click("🛡 Щит").waitFor("Анти-Шпион").click("Сначала подключите").waitFor("Сопрячь и подключиться")
            .click("🚀 Турбо").waitFor("Турбо-ускоритель").click("Сначала подключите").waitFor("Сопрячь и подключиться")
            .click("💎 Оазис").waitFor("Витрина экосистемы").click("← Назад").waitFor("Сопрячь и подключиться")
    }

    @Test
    fun shieldFindsSpiesBlocksArmorsAndFreezesJunk() {
        val s = connectedScreen().click("🛡 Щит").click("Проверить шпионов").waitFor("микрофон, камера")
        s.click("🚫 Буфер").waitFor("🚫 com.instagram.android: доступ к буферу обмена закрыт")
        assertEquals("ignore", state("appops.com.instagram.android.READ_CLIPBOARD").readText().trim())
        s.click("Броня для ОАЗИС ЭХО").waitFor("🛡 ОАЗИС ЭХО: броня включена")
        assertEquals("ОАЗИС ЭХО защищён!", ShadowToast.getTextOfLatestToast())
        s.click("Броня для всей экосистемы").waitFor("🛡 ru.valrevia.oazisecho: броня включена")
        // The first ▶ targets Bixby, whose package the device lacks, so the error line is expected
        // instead of a freeze.
        s.click("▶").waitFor("⚠ Bixby: Error: package com.samsung.android.bixby.agent not found")
        // nth = 1 picks the second matching button. Freezing creates the suspended entry, and
        // returning removes it.
        s.click("▶", nth = 1).waitFor("❄ Meta App Manager заморожено")
        assertTrue(state("suspended.com.facebook.appmanager").exists())
        s.click("Вернуть", nth = 1).waitFor("✅ Meta App Manager возвращено")
        assertFalse(state("suspended.com.facebook.appmanager").exists())
    }

    @Test
    fun turboTunesTheScreenRunsScenariosCleansAndPausesSocialApps() {
        val s = connectedScreen().click("🚀 Турбо")
        s.click("Max Hz").waitFor("🖥 Частота экрана: 120 Гц")
        s.click("ПРОГРЕТЬ").waitFor("⚡ ART-прогрев завершён: приложений 5")
        s.click("💼 Работа").waitFor("🎬 Сценарий «work»").waitFor("🎞 Анимации: 0.5x")
        // The work scenario writes 90 even after Max Hz showed 120, so the scenario's value is the
        // one left.
        assertEquals("90.0", state("settings.system.peak_refresh_rate").readText().trim())
        s.click("Молния").waitFor("⚡ Кэш очищен: освобождено 512 МБ").waitFor("🔋 Батарея: 85% · 31.2 °C · свободно 72G")
        s.click("⏸ Пауза").waitFor("❄ Instagram заморожено")
    }

    @Test
    fun smartDpiRollsBackAfterTenSecondsUnlessKept() {
        val s = connectedScreen().click("🚀 Турбо").click("Умный DPI").waitFor("Оставить этот масштаб (откат через")
        // Smart DPI applies 378 at once. With no keep press, the ten-second wait restores 440.
        assertEquals("378", state("density").readText().trim())
        tenSecondsPass()
        s.waitFor("📲 DPI: 440")
        assertEquals("440", state("density").readText().trim())
        // Pressing keep this time means the same wait leaves 378. The extra 500 ms gives a pending
        // rollback time to show.
        s.click("Умный DPI").click("Сохранить (возврат через")
        tenSecondsPass()
        settle(ms = 500)
        assertEquals("378", state("density").readText().trim())
        s.click("Сброс").waitFor("📲 DPI сброшен к заводскому")
        // Reset deletes the density entry rather than writing a value.
        assertFalse(state("density").exists())
    }

    @Test
    fun ecosystemScansOpensAndHasNothingToInstall() {
        val s = connectedScreen().click("💎 Оазис").click("🔄 Обновление").waitFor("Установлено приложений экосистемы: 2 из 2")
        s.click("Вход").waitFor("🚪 ОАЗИС ЭХО открыт")
        assertEquals("ru.valrevia.oazisecho", state("launched").readText().trim())
        s.click("📦 Установить").waitFor("⚠ В сборке нет APK экосистемы для установки")
    }

    @Test
    fun consoleRefusesAnEmptyCommandRunsOneAndKeepsTheBridgeWhenLeftMidway() {
        val s = Screen().click("⚙ Разработчикам").click("Выполнить").waitFor("⚠ Введите команду")
        // Both commands run in one shell, so the "7" from get proves the put took effect.
        s.type(0, "settings put system probe 7; settings get system probe").click("Выполнить").waitFor("7\n")
        assertTrue(bridgeFlow.value.connected)
        // Leaving mid-command while sleep 2 runs, then waiting past its end, must not drop the
        // bridge.
        s.type(0, "sleep 2").click("Выполнить").click("← Назад")
        settle(ms = 3000)
        assertTrue(bridgeFlow.value.connected)
    }
}
