/*
 * Builds the app's root screen: it holds the UI state shared by all tabs, shows one tab chosen by
 * an index, and turns each button callback into a coroutine on the composition's scope. Every
 * launching callback except log clearing first sets busy to true, then passes the action setters
 * that append a log line and reset busy. Tab 0 actions also get a setter for the battery xray.
 * Because all tabs read the same busy flag and log list, an action started on one tab is reflected
 * on every tab.
 */
package ru.valrevia.oazismost

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/**
 * Корневой контейнер приложения с вкладками.
 */
@Composable
fun OazisMostApp(
    ctx: Context,
) {
    // Tied to this composition, so actions launched from it are cancelled when the app root leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Index of the rendered tab; any value outside 0..4 leaves the Box empty.
    var tab by remember { mutableIntStateOf(0) }
    // Recomposes the screen whenever bridgeFlow emits; tab 0 gets the whole state, the other tabs
    // only its connected flag.
    val bridgeState by bridgeFlow.collectAsState()
    // Set to true on the main thread before the coroutine starts, and cleared only by the action
    // through the setter it receives.
    var busy by remember { mutableStateOf(false) }
    // Stays null until a tab 0 action passes a value to its setter.
    var xray by remember { mutableStateOf<BatteryXray?>(null) }
    // Each append builds a new list (actionLogs + it) instead of mutating it, so the state write
    // triggers recomposition; only the clear-log callback empties it.
    var actionLogs by remember { mutableStateOf<List<String>>(emptyList()) }

    Scaffold { pad ->
        Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.TopStart) {
            when (tab) {
                // Each callback is wrapped in remember(scope, ctx), so the same lambda instance
                // survives recompositions until the scope or context changes; these arguments are
                // positional and must match BridgeAndXrayTab's parameter order.
                0 -> BridgeAndXrayTab(
                    bridge = bridgeState,
                    busy = busy,
                    xray = xray,
                    lines = actionLogs,
                    remember(scope, ctx) {
                        { busy = true; scope.launch { connectAction(ctx, { actionLogs = actionLogs + it }, { xray = it }, { busy = it }) } }
                    },
                    remember(scope, ctx) {
                        { port, code -> busy = true; scope.launch { runCodeAction(ctx, port, code, { actionLogs = actionLogs + it }, { xray = it }, { busy = it }) } }
                    },
                    remember(scope, ctx) {
                        { port -> busy = true; scope.launch { runPortAction(ctx, port, { actionLogs = actionLogs + it }, { xray = it }, { busy = it }) } }
                    },
                    // Очистка журнала не блокирует интерфейс (busy не выставляется).
                    remember(scope, ctx) {
                        { scope.launch { clearLogAction(ctx); actionLogs = emptyList() } }
                    },
                    remember(scope, ctx) {
                        { busy = true; scope.launch { scanDiagAction(ctx, { actionLogs = actionLogs + it }, { xray = it }, { busy = it }) } }
                    },
                    remember(scope, ctx) {
                        { busy = true; scope.launch { recoveryAction(ctx, { actionLogs = actionLogs + it }, { xray = it }, { busy = it }) } }
                    },
                    onOpenTab = remember { { tab = it } },
                )
                // Unlike tab 0, this action gets no xray setter, so its results reach the UI only
                // through log lines and busy.
                1 -> ShieldTab(
                    connected = bridgeState.connected,
                    busy = busy,
                    lines = actionLogs,
                    onRun = remember(scope, ctx) {
                        { block -> busy = true; scope.launch { runShieldAction(ctx, block, { actionLogs = actionLogs + it }, { busy = it }) } }
                    },
                    onBack = remember { { tab = 0 } },
                )
                // readBatteryXrayAction also receives only the log and busy setters, so the shared
                // xray state is not updated from this tab.
                2 -> TurboTab(
                    connected = bridgeState.connected,
                    busy = busy,
                    lines = actionLogs,
                    onRun = remember(scope, ctx) {
                        { block -> busy = true; scope.launch { runTurboAction(ctx, block, { actionLogs = actionLogs + it }, { busy = it }) } }
                    },
                    onReadBattery = remember(scope, ctx) {
                        { block -> busy = true; scope.launch { readBatteryXrayAction(ctx, block, { actionLogs = actionLogs + it }, { busy = it }) } }
                    },
                    onBack = remember { { tab = 0 } },
                )
                // onOpen passes the package and title supplied by the tab to ecoOpenAction
                // unchanged.
                3 -> OasisEcosystemTab(
                    connected = bridgeState.connected,
                    busy = busy,
                    lines = actionLogs,
                    onScan = remember(scope, ctx) {
                        { busy = true; scope.launch { ecoScanAction(ctx, { actionLogs = actionLogs + it }, { busy = it }) } }
                    },
                    onInstall = remember(scope, ctx) {
                        { busy = true; scope.launch { ecoInstallFromAssetsAction(ctx, { actionLogs = actionLogs + it }, { busy = it }) } }
                    },
                    onOpen = remember(scope, ctx) {
                        { pkg, title -> busy = true; scope.launch { ecoOpenAction(ctx, pkg, title, { actionLogs = actionLogs + it }, { busy = it }) } }
                    },
                    onBack = remember { { tab = 0 } },
                )
                // Only tab that takes no busy flag or log list.
                4 -> ConsoleTab(
                    connected = bridgeState.connected,
                    onBack = remember { { tab = 0 } },
                )
            }
        }
    }
}
