/*
 * Runs OasisRecipes against the paired StandInAdbd set up by PairedDeviceTest. The assertions
 * check returned lines and Results, and state() reads files in the device's stateDir to check what
 * commands left behind: suspended, bucket and appops entries, and settings values.
 */
package ru.valrevia.oazismost

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecipesTest : PairedDeviceTest() {
    @Test
    fun readsTheBatteryAndFailsWithoutTheDevice() = runBlocking {
        val x = OasisRecipes.readBatteryXray(app).getOrThrow()
        assertEquals(BatteryXray("85%", "31.2 °C", "4012 мВ", "Хорошее", "—", "71G", "Заряд 85%, 31.2 °C, 4012 мВ, свободно 71G"), x)
        dev.close()
        OasisRecipes.readBatteryXray(app).let { assertTrue("$it ${bridgeFlow.value}", it.isFailure) }
    }

    @Test
    fun findsSpiesMostOpsFirstAndBlocksTheClipboard() = runBlocking {
        val found = OasisRecipes.scanSpyApps(app).getOrThrow()
        assertEquals(listOf("com.instagram.android", "com.example.keyboard", "com.zhiliaoapp.musically"), found.map { it.pkg })
        assertEquals(listOf("микрофон", "камера"), found[0].ops)
        assertEquals("🚫 Клавиатура: доступ к буферу обмена закрыт", OasisRecipes.blockSpyClipboard(app, "com.example.keyboard", "Клавиатура"))
        assertFalse(OasisRecipes.scanSpyApps(app).getOrThrow().any { it.pkg == "com.example.keyboard" })
    }

    @Test
    fun suspendsAndRestoresAndReportsAnUnknownApp() = runBlocking {
        assertEquals("❄ TikTok заморожено", OasisRecipes.setSuspended(app, "com.zhiliaoapp.musically", "TikTok", true))
        assertTrue(state("suspended.com.zhiliaoapp.musically").exists())
        assertEquals("✅ TikTok возвращено", OasisRecipes.setSuspended(app, "com.zhiliaoapp.musically", "TikTok", false))
        assertFalse(state("suspended.com.zhiliaoapp.musically").exists())
        assertEquals("⚠ Bixby: Error: package com.samsung.android.bixby.agent not found",
            OasisRecipes.setSuspended(app, "com.samsung.android.bixby.agent", "Bixby", true))
    }

    @Test
    fun armorsOneAppEchoAndTheWholeEcosystem() = runBlocking {
        assertTrue(OasisRecipes.armorOazisEcho(app).single().startsWith("🛡 ОАЗИС ЭХО: броня включена"))
        assertEquals(2, OasisRecipes.armorAllOasis(app).count { it.startsWith("🛡") })
        assertEquals("active", state("bucket.ru.valrevia.oazismost").readText().trim())
        assertEquals("allow", state("appops.ru.valrevia.oazisecho.RUN_ANY_IN_BACKGROUND").readText().trim())
        assertTrue(OasisRecipes.armorSingleApp(app, "com.absent", "Нет").startsWith("⚠ Нет:"))
    }

    @Test
    fun setsAndResetsTheDpi() = runBlocking {
        assertEquals(440, OasisRecipes.readDpi(app))
        OasisRecipes.setDpi(app, 378)
        assertEquals(378, OasisRecipes.readDpi(app))
        assertEquals("📲 DPI сброшен к заводскому", OasisRecipes.setDpi(app, null))
        assertEquals(440, OasisRecipes.readDpi(app))
    }

    @Test
    fun scenariosSetRefreshRateAndAnimations() = runBlocking {
        assertEquals(listOf("🎬 Сценарий «work»", "🖥 Частота экрана: 90 Гц", "🎞 Анимации: 0.5x"), OasisRecipes.runScenario(app, "work"))
        assertEquals("90.0", state("settings.system.peak_refresh_rate").readText().trim())
        assertEquals("0.5", state("settings.global.animator_duration_scale").readText().trim())
        OasisRecipes.runScenario(app, "normal")
        assertFalse(state("settings.system.peak_refresh_rate").exists())
        assertEquals("1.0", state("settings.global.window_animation_scale").readText().trim())
    }

    @Test
    fun cleansTheCacheAndWarmsUpTheApps() = runBlocking {
        assertEquals("⚡ Кэш очищен: освобождено 512 МБ", OasisRecipes.lightningCleanCache(app))
        assertEquals("⚡ Кэш очищен: освобождено 0 МБ", OasisRecipes.lightningCleanCache(app))
        assertEquals("⚡ ART-прогрев завершён: приложений 5", OasisRecipes.runWarmUp(app))
    }
}
