/*
 * Tab 2 "Турбо": warm-up, refresh rate and animation speed, smart DPI with its 10-second confirm
 * countdown (rolled back to prevDpi when not kept), scenarios, the lightning cache clean, the
 * battery readout and pausing distracting social apps.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Candidate distracting apps as package, title and note. Only the installed ones are shown.
 */
private val SOCIAL = listOf(
    TargetAppItem("com.instagram.android", "Instagram", "соцсеть"),
    TargetAppItem("com.zhiliaoapp.musically", "TikTok", "короткие видео"),
    TargetAppItem("com.vkontakte.android", "VK", "соцсеть"),
)

/**
 * The tab owns a DPI rollback countdown, the DPI to roll back to, its own battery reading and the
 * list of installed social apps. runLong and scenario wrap different job shapes into TabBlocks for
 * onRun. Battery jobs go through onReadBattery instead. Every action button is disabled while
 * busy.
 */
@Composable
fun TurboTab(
    connected: Boolean,
    busy: Boolean,
    lines: List<String>,
    onRun: (TabBlock) -> Unit,
    onReadBattery: (suspend (MutableState<Boolean>, (String) -> Unit) -> Unit) -> Unit,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Seconds left to keep the new DPI. Zero means no countdown; a positive value shows the keep
    // button.
    val dpiConfirmSec = remember { mutableIntStateOf(0) }
    // DPI to restore when the countdown runs out. Null means nothing to restore.
    val prevDpi = remember { mutableStateOf<Int?>(null) }
    // Reading shown in the battery card. It starts as a default BatteryXray and is written by both
    // battery buttons.
    val xray = remember { mutableStateOf(BatteryXray()) }
    val social = remember { mutableStateOf(emptyList<TargetAppItem>()) }
    val runText = textRunner(ctx, onRun)
    // Runs a suspend job that yields one string through runBlockLongAction, logging via pushLog
    // and handing it onRun's busy state.
    val runLong: (suspend () -> String) -> Unit = { block -> onRun { logs, b -> runBlockLongAction(ctx, b, { logs.pushLog(it) }, block) } }
    // Runs a scenario runner that yields a list of lines through runBlockAndToast.
    val scenario: (suspend () -> List<String>) -> Unit = { runner -> onRun { logs, b -> runBlockAndToast(runner, ctx, logs, b) } }

    // Keyed on the count, so each decrement restarts the effect and gives one tick per second.
    // Example: from 10, ten ticks reach 0, and if prevDpi is still set, that DPI is restored.
    // Pressing keep changes the key to 0, which cancels a pending tick, and the restarted effect
    // does nothing.
    LaunchedEffect(dpiConfirmSec.intValue) {
        if (dpiConfirmSec.intValue > 0) {
            delay(1000)
            dpiConfirmSec.intValue -= 1
            val back = prevDpi.value
            if (dpiConfirmSec.intValue == 0 && back != null) {
                // Cleared before restoring so the rollback runs once.
                prevDpi.value = null
                runText { OasisRecipes.setDpi(ctx, back) }
            }
        }
    }
    // Refreshes the installed social list only on connecting. A failed query or a disconnect
    // leaves the previous list in place.
    LaunchedEffect(connected) {
        if (connected) OasisRecipes.run(ctx, "pm list packages").onSuccess { out ->
            val installed = OasisRecipes.packages(out)
            // Keeps SOCIAL entries whose package is in the listed packages, sorted with
            // TitleIgnoreCaseComparator.
            social.value = SOCIAL.filter { it.pkg in installed }.sortedWith(TitleIgnoreCaseComparator())
        }
    }
    // Row builder over the current list. Its pause action calls setSuspended with true for the
    // row's package and title.
    val socialRow = TurboTabItemLambda(social.value, { item -> runText { OasisRecipes.setSuspended(ctx, item.pkg, item.title, true) } }, ctx, busy)

    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { TabHeader("🚀 Турбо", onBack) }
        // The banner's tap goes to onBack.
        if (!connected) item { TurboTabBannerItem(onBack).invoke(this) }
        if (dpiConfirmSec.intValue > 0) item {
            // Keep: clearing prevDpi and zeroing the count stops the rollback.
            Button(onClick = { prevDpi.value = null; dpiConfirmSec.intValue = 0 }, modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Mint, contentColor = Color(0xFF042F2E))) {
                with(TurboTabDpiLabel(dpiConfirmSec)) { Label() }
            }
        }
        item { with(TurboTabCardItem(busy, runLong, ctx)) { Item() } }
        // The DPI card receives the same countdown and prevDpi states that the rollback effect
        // above reads.
        item { TurboDpiCardItem(ctx, dpiConfirmSec, prevDpi, busy, scope, runText)(this) }
        item {
            Card {
                Text("🎬 Сценарии", color = Amber, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Each scenario button builds its runner with ctx and passes it to scenario.
                    Button(onClick = { scenario(NormalScenarioRunner(ctx)) }, enabled = !busy, modifier = Modifier.weight(1f)) { NormalScenarioLabel.invoke(this) }
                    Button(onClick = { scenario(WorkScenarioRunner(ctx)) }, enabled = !busy, modifier = Modifier.weight(1f), content = WorkScenarioLabel.content)
                    Button(onClick = { scenario(DriveScenarioRunner(ctx)) }, enabled = !busy, modifier = Modifier.weight(1f), content = DriveScenarioLabel.content)
                    Button(onClick = { scenario(TurboScenarioRunner(ctx)) }, enabled = !busy, modifier = Modifier.weight(1f)) { Text("🚀 Турбо", fontSize = 12.sp) }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Refresh-rate and animation buttons are single commands run through runText.
                    OutlinedButton(onClick = { runText { turboSetRefreshRate120(ctx) } }, enabled = !busy, modifier = Modifier.weight(1f)) { RefreshRate120Label.invoke(this) }
                    OutlinedButton(onClick = { runText { turboSetRefreshRate90(ctx) } }, enabled = !busy, modifier = Modifier.weight(1f)) { RefreshRate90Label.invoke(this) }
                    OutlinedButton(onClick = { runText { turboSetAnimationScale05(ctx) } }, enabled = !busy, modifier = Modifier.weight(1f)) { AnimationScale05Label.invoke(this) }
                }
                // The ART warm-up runs through runLong, since it reports one final line.
                OutlinedButton(onClick = { runLong { OasisRecipes.runWarmUp(ctx) } }, enabled = !busy, modifier = Modifier.fillMaxWidth(), content = ArtCompileLabel.content)
            }
        }
        item {
            Card {
                // Read here so the card recomposes when either battery job writes xray.
                val x = xray.value
                Text("🔋 Батарея: ${x.level} · ${x.tempC} · свободно ${x.dataFree}", color = Mint, fontWeight = FontWeight.Bold)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Both battery jobs write into this tab's xray state and log through
                    // onReadBattery's log function.
                    Button(onClick = { onReadBattery { b, log -> refreshXrayAction(ctx, xray, b, log) } }, enabled = !busy, modifier = Modifier.weight(1f)) { Text("🔋 Прочитать", fontSize = 12.sp) }
                    Button(onClick = { onReadBattery { b, log -> cleanCacheAction(ctx, xray, b, log) } }, enabled = !busy, modifier = Modifier.weight(1f)) { CleanCacheLabel.invoke(this) }
                }
            }
        }
        item { Text("📵 Отвлекающие соцсети (пауза на время работы)", color = Sky, fontWeight = FontWeight.Bold) }
        // Shown before any connection, when no SOCIAL app is installed, or when the package query
        // failed.
        if (social.value.isEmpty()) item(content = NoSocialAppsNote.content)
        // Rows are indexed into social.value, matching its size.
        items(social.value.size) { i -> socialRow(this, i) }
        item { LogCard(lines) }
    }
}

@Composable
fun TurboTabItemContent(item: TargetAppItem, onRun: (TargetAppItem) -> Unit, ctx: Context, busy: Boolean) {
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(item.title, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(item.note, color = TextMut, fontSize = 11.sp)
        }
        Button(onClick = { onRun(item) }, enabled = !busy) { Text("⏸ Пауза", fontSize = 11.sp) }
    }
}
