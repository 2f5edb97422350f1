package ru.valrevia.oazismost

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Starts the app in its host: the real MainActivity, with the device stand-in listening. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class StartTest {
    @After
    fun drain() = settle(ms = 300)

    @Test
    fun showsTheBridgeTab() {
        startDevice().use {
            val screen = Screen().waitFor("Оазис Мост")
            println("---- screen ----\n" + screen.text())
            assertTrue(screen.text().contains("Не подключён"))
        }
    }
}
