/*
 * Tab 4 "Разработчикам": runs one shell command through the bridge and shows its output or error.
 */
package ru.valrevia.oazismost

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

@Composable
fun ConsoleTab(connected: Boolean, onBack: () -> Unit) {
    val ctx = LocalContext.current
    // The scope belongs to this composition. Leaving the tab cancels a command that is still
    // running.
    val scope = rememberCoroutineScope()
    var command by remember { mutableStateOf("") }
    var output by remember { mutableStateOf("") }
    // While a command runs, the button stays disabled, so only one command is in flight at a time.
    var running by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        TabHeader("⚙ Консоль ADB", onBack)
        if (!connected) NotConnectedBanner(onBack)
        OutlinedTextField(value = command, onValueChange = { command = it }, label = { Text("Команда shell") }, modifier = Modifier.fillMaxWidth())
        Button(onClick = {
            if (command.isBlank()) output = "⚠ Введите команду"
            else {
                running = true
                scope.launch {
                    // The time limit is 30000 ms, the same unit OasisRecipes passes to exec. A
                    // successful empty output is shown as "(пустой вывод)". A failure shows its
                    // message after a warning sign.
                    output = MostBridgeEngine.exec(ctx, 30000, command).fold({ it.ifBlank { "(пустой вывод)" } }, { "⚠ ${it.message}" })
                    running = false
                }
            }
        }, enabled = !running, modifier = Modifier.fillMaxWidth()) { Text(if (running) "Выполняю..." else "▶ Выполнить") }
        Text(output, fontFamily = FontFamily.Monospace, fontSize = 12.sp)
    }
}
