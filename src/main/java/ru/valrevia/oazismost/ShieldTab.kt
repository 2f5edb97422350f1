/*
 * Tab 1 "Щит": the spy scan and its clipboard block, armor for this app, OAZIS ECHO and the
 * whole ecosystem, and freezing system junk (suspend, "Вернуть" restores).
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A fixed set of three junk targets. Their order is set once by the comparator when the file is
 * loaded.
 */
private val JUNK = listOf(
    TargetAppItem("com.miui.msa.global", "MIUI System Ads", "реклама Xiaomi"),
    TargetAppItem("com.facebook.appmanager", "Meta App Manager", "фоновые обновления Meta"),
    TargetAppItem("com.samsung.android.bixby.agent", "Bixby", "ассистент Samsung"),
).sortedWith(TitleIgnoreCaseComparator())

/** Turns a text job into a tab job: its message is logged and toasted. */
internal fun textRunner(ctx: Context, onRun: (TabBlock) -> Unit): (suspend () -> String) -> Unit =
    { block -> onRun { logs, busy -> runBlockAction(ctx, busy, { logs.pushLog(it) }, block) } }

/**
 * A back button followed by the title, shared by every secondary tab.
 */
@Composable
internal fun TabHeader(title: String, onBack: () -> Unit) = Row(verticalAlignment = Alignment.CenterVertically) {
    TextButton(onClick = onBack) { Text("← Назад") }
    Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun ShieldTab(connected: Boolean, busy: Boolean, lines: List<String>, onRun: (TabBlock) -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The scan state lives only while this tab is composed, so leaving the tab clears the
    // findings.
    val scanningSpy = remember { mutableStateOf(false) }
    val spyFindings = remember { mutableStateOf(emptyList<SpyFinding>()) }
    // Each String job started from this tab goes through textRunner, so its message ends up in the
    // tab's log.
    val runText = textRunner(ctx, onRun)
    // Built once per composition and then called by index for every junk row below.
    val junkRow = ShieldTabItemLambda(JUNK, runText, ctx, busy)
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { TabHeader("🛡 Щит", onBack) }
        if (!connected) item { ShieldTabNotConnectedItem(onBack) }
        // Gets both state holders, so this item can run the scan and fill the findings list drawn
        // under it.
        item { ShieldTabItem(busy, scope, ctx, scanningSpy, spyFindings) }
        // One card per flagged package, listing the labels of its allowed operations.
        items(spyFindings.value) { f ->
            Card {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(f.appName, fontWeight = FontWeight.Bold)
                        Text(f.ops.joinToString(), color = Rose, fontSize = 12.sp)
                    }
                    Button(onClick = { runText { shieldTabBlockClipboard(ctx, f) } }, enabled = !busy) {
                        BlockClipboardLabel.invoke(this)
                    }
                }
            }
        }
        item {
            Card {
                Text("🛡 Броня от выгрузки из памяти", color = Mint, fontWeight = FontWeight.Bold)
                // ctx.packageName makes this button armor the running app itself.
                Button(onClick = { onRun { l, b -> armorSingleAppAction(ctx, ctx.packageName, "Оазис Мост", l, b) } }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Броня для Оазис Мост") }
                Button(onClick = { onRun { l, b -> armorOazisEchoAction(ctx, l, b) } }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Броня для ОАЗИС ЭХО") }
                OutlinedButton(onClick = { onRun { l, b -> armorAllOasisAction(ctx, l, b) } }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Броня для всей экосистемы") }
            }
        }
        item { JunkFreezeHeading.invoke(this) }
        // Rows are addressed by index into JUNK, so junkRow must be built from the same list.
        items(JUNK.size) { i -> junkRow(this, i) }
        item { LogCard(lines) }
    }
}

/** One junk app: "▶" freezes it (TargetApplyClick), "Вернуть" restores it. */
@Composable
fun ShieldTabCardContent(onRun: (suspend () -> String) -> Unit, ctx: Context, item: TargetAppItem, busy: Boolean) {
    // The title and note take the remaining width, and the two buttons keep their natural size.
    Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Column(Modifier.weight(1f)) {
            Text(item.title, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Text(item.note, color = TextMut, fontSize = 11.sp)
        }
        Button(onClick = TargetApplyClick(onRun, ctx, item), enabled = !busy, content = ApplyTargetLabel.content)
        // Restoring runs setSuspended with false, which is pm unsuspend, and its message goes to
        // the log.
        OutlinedButton(onClick = { onRun { OasisRecipes.setSuspended(ctx, item.pkg, item.title, false) } }, enabled = !busy) {
            RestoreLabel.invoke(this)
        }
    }
}
