/*
 * Shared pieces of the tabs: colours, the log append, the not-connected banner and the actions
 * that OazisMostApp launches. Each action hands the action functions their own states, then
 * passes on what they logged, the xray they read and the busy flag they left.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shared colour palette for the tabs. TurboTab uses Amber for the scenario heading, Mint for the
 * battery card and DPI button, Sky for the social heading and TextMut for muted notes.
 */
val Rose = Color(0xFFE11D48)
val CardDark = Color(0xFF1E293B)
val CardBorder = Color(0xFF334155)
val TextMut = Color(0xFF94A3B8)
val Amber = Color(0xFFF59E0B)
val Mint = Color(0xFF2DD4BF)
val Sky = Color(0xFF38BDF8)

/** A job of the Shield and Turbo tabs, run against a log list and a busy flag. */
typealias TabBlock = suspend (MutableState<List<String>>, MutableState<Boolean>) -> Unit

/**
 * Builds a new list rather than mutating the old one, so the state gets a value that is not equal
 * and readers recompose. Duplicate messages are kept. For example, ["a"] plus "a" gives ["a",
 * "a"].
 */
fun MutableState<List<String>>.pushLog(msg: String) {
    value = value + msg
}

/**
 * The whole banner is clickable and calls onGoConnect. Its body is ConnectFirstWarning.
 */
@Composable
fun NotConnectedBanner(onGoConnect: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onGoConnect),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF78350F),
    ) {
        ConnectFirstWarning.invoke()
    }
}

/**
 * Runs a bridge job against three fresh states, then replays them to the caller. A non-null xray
 * goes to setXray, each log line goes to log in order, and the final busy value goes to setBusy. A
 * null xray never overwrites the caller's reading. If the block throws, nothing is forwarded,
 * because the replay lines come after it. Example: a block that logs "a" and "b", sets busy false
 * and leaves xray null gives log("a"), log("b") and setBusy(false), and no setXray call.
 */
private suspend fun bridgeAction(
    log: (String) -> Unit,
    setXray: (BatteryXray?) -> Unit,
    setBusy: (Boolean) -> Unit,
    block: suspend (MutableState<BatteryXray?>, MutableState<Boolean>, MutableState<List<String>>) -> Unit,
) {
    val xray = mutableStateOf<BatteryXray?>(null)
    // Busy starts true, so a block that never clears it leaves the caller busy.
    val busy = mutableStateOf(true)
    val logs = mutableStateOf(emptyList<String>())
    block(xray, busy, logs)
    xray.value?.let(setXray)
    logs.value.forEach(log)
    setBusy(busy.value)
}

/**
 * Adapts jobs that want a non-null xray state and a push function. A fresh BatteryXray is the
 * unread marker. The identity check (!==) tells whether the block assigned any new object, even
 * one equal to the marker, and only then is it copied into bat for bridgeAction to forward.
 */
private suspend fun xrayAction(
    log: (String) -> Unit,
    setXray: (BatteryXray?) -> Unit,
    setBusy: (Boolean) -> Unit,
    block: suspend (MutableState<BatteryXray>, MutableState<Boolean>, (String) -> Unit) -> Unit,
) = bridgeAction(log, setXray, setBusy) { bat, busy, logs ->
    val unread = BatteryXray()
    val xray = mutableStateOf(unread)
    // Each pushed line lands in bridgeAction's staged list and is replayed after the block
    // returns.
    block(xray, busy) { logs.pushLog(it) }
    if (xray.value !== unread) bat.value = xray.value
}

/**
 * autoConnectAndReadXray gets the nullable xray state directly, so it alone decides whether a
 * reading is forwarded.
 */
internal suspend fun connectAction(ctx: Context, log: (String) -> Unit, setXray: (BatteryXray?) -> Unit, setBusy: (Boolean) -> Unit) =
    bridgeAction(log, setXray, setBusy) { bat, busy, logs -> autoConnectAndReadXray(ctx, bat, busy, logs) }

/** Pairing talks to the network, so it runs off the main thread. */
internal suspend fun runCodeAction(ctx: Context, port: Int, code: String, log: (String) -> Unit, setXray: (BatteryXray?) -> Unit, setBusy: (Boolean) -> Unit) =
    bridgeAction(log, setXray, setBusy) { bat, busy, logs ->
        withContext(Dispatchers.IO) { pairAndConnectAction(ctx, port, code, bat, busy, logs) }
    }

/**
 * Goes through xrayAction, so the port connect's reading reaches setXray only if it replaced the
 * unread marker. The same holds for scanDiagAction below.
 */
internal suspend fun runPortAction(ctx: Context, port: Int, log: (String) -> Unit, setXray: (BatteryXray?) -> Unit, setBusy: (Boolean) -> Unit) =
    xrayAction(log, setXray, setBusy) { xray, busy, push -> connectPortAction(ctx, port, xray, busy, push) }

internal suspend fun scanDiagAction(ctx: Context, log: (String) -> Unit, setXray: (BatteryXray?) -> Unit, setBusy: (Boolean) -> Unit) =
    xrayAction(log, setXray, setBusy) { xray, busy, push -> refreshXrayAction(ctx, xray, busy, push) }

/**
 * Unlike the staged actions, disconnectAction logs straight to log. Busy is cleared after it
 * returns, whatever it did.
 */
internal suspend fun recoveryAction(ctx: Context, log: (String) -> Unit, setXray: (BatteryXray?) -> Unit, setBusy: (Boolean) -> Unit) {
    disconnectAction(ctx, log)
    setBusy(false)
}

/**
 * Builds the trace text from ctx.packageName and returns whatever MostBridgeEngine.trace returns.
 */
internal fun clearLogAction(ctx: Context) = MostBridgeEngine.trace("журнал очищен (${ctx.packageName})")

/**
 * Staging like bridgeAction without the xray: busy starts true, the block may clear it, and the
 * staged lines are replayed in order after the block finishes.
 */
internal suspend fun runShieldAction(ctx: Context, block: TabBlock, log: (String) -> Unit, setBusy: (Boolean) -> Unit) {
    val logs = mutableStateOf(emptyList<String>())
    val busy = mutableStateOf(true)
    block(logs, busy)
    logs.value.forEach(log)
    setBusy(busy.value)
}

/**
 * Turbo jobs get exactly the Shield staging.
 */
internal suspend fun runTurboAction(ctx: Context, block: TabBlock, log: (String) -> Unit, setBusy: (Boolean) -> Unit) =
    runShieldAction(ctx, block, log, setBusy)

/** Runs a Turbo battery job (read or cache clean) that logs through its pushLog. */
internal suspend fun readBatteryXrayAction(
    ctx: Context,
    block: suspend (MutableState<Boolean>, (String) -> Unit) -> Unit,
    log: (String) -> Unit,
    setBusy: (Boolean) -> Unit,
) {
    // Only busy is staged here. The block writes lines to the caller's log directly, so they
    // appear as written rather than after the job.
    val busy = mutableStateOf(true)
    block(busy, log)
    setBusy(busy.value)
}
