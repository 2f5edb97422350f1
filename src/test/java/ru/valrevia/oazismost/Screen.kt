package ru.valrevia.oazismost

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import device.StandInAdbd
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/** Starts the device stand-in and points the app's candidate hosts at it. */
fun startDevice(code: String = "482913", connectPort: Int = 0): StandInAdbd {
    System.setProperty("oazismost.hosts", "127.0.0.1")
    return StandInAdbd(code, File("stubs/device/bin"), Files.createTempDirectory("device").toFile(), connectPort = connectPort)
}

/**
 * Lets the main looper, Compose frames and the IO threads run until [done] or ten seconds pass.
 * Each test class also settles after every test: Robolectric drops the main looper's queue between
 * tests, and a dropped Compose dispatch would stall Compose's shared dispatcher for the next test.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
fun settle(done: () -> Boolean = { false }, ms: Long = 10000) {
    val end = System.currentTimeMillis() + ms
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Screen.shown?.root?.measureAndLayoutForTest()
        if (done()) return
        Thread.sleep(5)
    } while (System.currentTimeMillis() < end)
}

class Screen {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()

    private fun root(v: View): RootForTest? = v as? RootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /** Lays the screen out on each settle, as Compose's own test rule does. */
    val root get() = root(activity.window.decorView)

    init { shown = this }

    companion object { var shown: Screen? = null }

    fun nodes(): List<SemanticsNode> {
        val all = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { all += n; n.children.forEach(::walk) }
        walk(root!!.semanticsOwner.unmergedRootSemanticsNode)
        return all
    }

    private fun textOf(n: SemanticsNode) = (n.config.getOrNull(SemanticsProperties.Text).orEmpty() +
        listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText))).joinToString(" ") { it.text }

    fun text(): String = nodes().map(::textOf).filter { it.isNotBlank() }.joinToString("\n")

    /** Waits until [part] shows, failing with the screen's text otherwise. */
    fun waitFor(part: String): Screen {
        settle({ part in text() })
        assertTrue("«$part» not on screen (${bridgeFlow.value}):\n${text()}", part in text())
        return this
    }

    private fun clickable(label: String, nth: Int = 0): SemanticsNode = nodes().filter { label in textOf(it) }.mapNotNull { node ->
        generateSequence(node) { it.parent }.firstOrNull { it.config.contains(SemanticsActions.OnClick) }
    }[nth]

    fun enabled(label: String) = !clickable(label).config.contains(SemanticsProperties.Disabled)

    fun click(label: String, nth: Int = 0): Screen {
        settle({ runCatching { clickable(label, nth) }.isSuccess })
        clickable(label, nth).config[SemanticsActions.OnClick].action!!.invoke()
        settle(ms = 100)
        return this
    }

    /** Types into the [index]-th text field. */
    fun type(index: Int, value: String): Screen {
        val field = { nodes().filter { it.config.contains(SemanticsActions.SetText) }[index].config }
        field()[SemanticsActions.RequestFocus].action!!.invoke()
        settle(ms = 100)
        field()[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle(ms = 100)
        return this
    }
}
