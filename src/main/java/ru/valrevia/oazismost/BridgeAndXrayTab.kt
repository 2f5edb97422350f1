/*
 * Tab 0: bridge status, pairing by port and code, connecting, the battery xray, the way to the
 * other tabs and the action log. Live NSD discovery runs while the tab is shown.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Wraps the given content in a full-width dark surface with a 1dp border and 16dp rounded corners.
 * Children are stacked in a column with 14dp padding and 8dp gaps. The log card and every card on
 * the tabs use this same frame.
 */
@Composable
internal fun Card(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().border(1.dp, CardBorder, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        color = CardDark,
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}

@Composable
fun BridgeAndXrayTab(
    bridge: BridgeState,
    busy: Boolean,
    xray: BatteryXray?,
    lines: List<String>,
    onConnect: () -> Unit,
    onCode: (Int, String) -> Unit,
    onPort: (Int) -> Unit,
    onClearLog: () -> Unit,
    onScanDiag: () -> Unit,
    onRecovery: () -> Unit,
    onOpenTab: (Int) -> Unit,
) {
    val ctx = LocalContext.current
    // The effect is keyed on Unit, so discovery starts once each time the tab enters composition
    // and is not restarted on recomposition. Re-entering the tab cannot pile up listeners, because
    // startLiveDiscovery clears the old ones first.
    DisposableEffect(Unit) {
        MostBridgeEngine.startLiveDiscovery(ctx)
        OnDisposeStopLiveDiscovery()
    }
    // Port and code survive recomposition because they are held with remember. They are not saved
    // across configuration changes, since rememberSaveable is not used.
    var port by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Text the user typed always wins over a discovered port. When the field is empty, a positive
    // discovered pairing port is shown instead. For example, with port "" and discoveredPairPort
    // 37123 the field shows "37123". Typing "4" shows "4". Clearing the field brings "37123" back.
    val shownPort = port.ifEmpty { bridge.discoveredPairPort.takeIf { it > 0 }?.toString().orEmpty() }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("🌴 Оазис Мост", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Card {
            Text(if (bridge.connected) "🟢 Подключён" else "⚪ Не подключён", fontWeight = FontWeight.Bold)
            Text(bridge.statusText, color = TextMut, fontSize = 12.sp)
            // The error line is skipped when it matches the status text. A failed connect sets
            // both to the same message, so that message appears only once.
            if (bridge.lastError.isNotBlank() && bridge.lastError != bridge.statusText) Text(bridge.lastError, color = Rose, fontSize = 12.sp)
            // The retry on port 5555 is offered only after an error while disconnected.
            if (bridge.lastError.isNotBlank() && !bridge.connected) {
                OutlinedButton(onClick = { onPort(5555) }, enabled = !busy, modifier = Modifier.fillMaxWidth(), content = Port5555RetryLabel.content)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = onConnect, enabled = !busy, modifier = Modifier.weight(1f)) { Text("🔌 Автоподключение", fontSize = 12.sp) }
                Button(onClick = { onPort(5555) }, enabled = !busy, modifier = Modifier.weight(1f), content = Port5555Label.content)
            }
            if (bridge.connected) OutlinedButton(onClick = onRecovery, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("⏏ Отключить") }
        }
        Card {
            Text("🔑 Сопряжение (1 раз): «Отладка по Wi-Fi» → «Подключить по коду»", color = Sky, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            // Only digits are kept, so the port field never holds letters or signs.
            OutlinedTextField(value = shownPort, onValueChange = { port = it.filter(Char::isDigit) }, label = { Text("Порт сопряжения") }, singleLine = true)
            OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Код (6 цифр)") }, singleLine = true)
            // An empty or overflowing port becomes 0. The code is passed exactly as typed, with no
            // length check.
            Button(onClick = { onCode(shownPort.toIntOrNull() ?: 0, code) }, enabled = !busy, modifier = Modifier.fillMaxWidth(), content = PairAndConnectLabel.content)
        }
        Card {
            // Before the first scan, xray is null, and the fields of a default BatteryXray are
            // shown.
            val x = xray ?: BatteryXray()
            Text("🔋 Рентген батареи", color = Mint, fontWeight = FontWeight.Bold)
            Text("Заряд: ${x.level} · ${x.tempC} · ${x.voltageMv}")
            Text("Состояние: ${x.health} · циклы: ${x.cycles} · свободно в /data: ${x.dataFree}", color = TextMut, fontSize = 12.sp)
            Button(onClick = onScanDiag, enabled = !busy, content = RefreshXrayLabel.content)
        }
        // Tab indexes 1, 2 and 3 open Shield, Turbo and Oasis. Index 4 opens the console.
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Button(onClick = { onOpenTab(1) }, modifier = Modifier.weight(1f)) { Text("🛡 Щит", fontSize = 12.sp) }
            Button(onClick = { onOpenTab(2) }, modifier = Modifier.weight(1f)) { Text("🚀 Турбо", fontSize = 12.sp) }
            Button(onClick = { onOpenTab(3) }, modifier = Modifier.weight(1f)) { Text("💎 Оазис", fontSize = 12.sp) }
        }
        OutlinedButton(onClick = { onOpenTab(4) }, modifier = Modifier.fillMaxWidth(), content = OpenConsoleLabel.content)
        LogCard(lines, onClearLog)
    }
}

@Composable
internal fun LogCard(lines: List<String>, onClear: (() -> Unit)? = null) = Card {
    Row {
        Text("📜 Журнал", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        if (onClear != null) TextButton(onClick = onClear, content = ClearLogLabel.content)
    }
    // Only the last 30 lines are drawn. When onClear is null, the clear button is hidden.
    lines.takeLast(30).forEach { Text(it, fontSize = 12.sp) }
}
