/*
 * Tab 3: which Oasis ecosystem apps are installed, installing them from the APKs in the app's
 * assets, and opening one.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File

/**
 * Every entry starts as not installed, with a Play Store details link built from its package name.
 */
private fun oasisApp(pkg: String, title: String, role: String) =
    OasisAppItem(pkg, title, role, "https://play.google.com/store/apps/details?id=$pkg", false)

/** The ecosystem's apps, with the installed flags of the last scan. */
internal val oasisApps = mutableStateOf(listOf(
    oasisApp(OasisRecipes.ECHO_PKG, "ОАЗИС ЭХО", "связь"),
    oasisApp("ru.valrevia.oazismost", "Оазис Мост", "ADB-мост"),
))

@Composable
fun OasisEcosystemTab(
    connected: Boolean,
    busy: Boolean,
    lines: List<String>,
    onScan: () -> Unit,
    onInstall: () -> Unit,
    onOpen: (String, String) -> Unit,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { TabHeader("💎 Оазис", onBack) }
        // The banner is only a hint. The buttons below are still gated by busy alone.
        if (!connected) item { NotConnectedBanner(onBack) }
        item { EcosystemShowcaseHeading.invoke(this) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Button(onClick = onScan, enabled = !busy, modifier = Modifier.weight(1f), content = EcosystemScanLabel.content)
                Button(onClick = onInstall, enabled = !busy, modifier = Modifier.weight(1f)) { Text("📦 Установить", fontSize = 12.sp) }
            }
        }
        // oasisApps.value is read during composition, so a scan that replaces it redraws the list.
        items(oasisApps.value) { app ->
            Card {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(app.title, fontWeight = FontWeight.Bold)
                        Text("${app.role} · ${if (app.installed) "установлено" else "не установлено"}", color = TextMut, fontSize = 12.sp)
                    }
                    // Installed apps open through the bridge. Others get a store link, started
                    // with NEW_TASK; runCatching swallows the case where no activity can handle
                    // it.
                    if (app.installed) Button(onClick = { onOpen(app.pkg, app.title) }, enabled = !busy) { OpenAppLabel.invoke(this) }
                    else OutlinedButton(onClick = {
                        runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.storeUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                    }) { Text("Магазин") }
                }
            }
        }
        item { LogCard(lines) }
    }
}

/**
 * The scan lists packages with the prefix "ru.valrevia.". An app counts as installed only on an
 * exact package-name match. Any output that matches the failure pattern in OasisRecipes.run takes
 * the error branch. setBusy(false) runs after both branches. The log shows, for example, "1 из 2".
 */
internal suspend fun ecoScanAction(ctx: Context, log: (String) -> Unit, setBusy: (Boolean) -> Unit) {
    OasisRecipes.run(ctx, "pm list packages ru.valrevia.").fold({ out ->
        val installed = OasisRecipes.packages(out).toSet()
        oasisApps.value = oasisApps.value.map { it.copy(installed = it.pkg in installed) }.sortedWith(InstalledFirstComparator())
        log("💎 Установлено приложений экосистемы: ${oasisApps.value.count { it.installed }} из ${oasisApps.value.size}")
    }, { log("⚠ Экосистема: ${it.message}") })
    setBusy(false)
}

/** Copies each APK from the assets where the shell can read it and installs it with pm. */
internal suspend fun ecoInstallFromAssetsAction(ctx: Context, log: (String) -> Unit, setBusy: (Boolean) -> Unit) {
    // Only files at the top level of the assets whose names end in ".apk" are taken.
    val apks = ctx.assets.list("").orEmpty().filter { it.endsWith(".apk") }
    if (apks.isEmpty()) log("⚠ В сборке нет APK экосистемы для установки")
    for (name in apks) {
        // The APK goes to the app's external files directory, or to internal storage when that is
        // unavailable. An earlier copy with the same name is overwritten.
        val file = File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, name)
        ctx.assets.open(name).use { input -> file.outputStream().use { input.copyTo(it) } }
        // The -r flag reinstalls over an existing version. The path is single-quoted for the
        // shell. Large APKs get 120 seconds.
        log(OasisRecipes.run(ctx, "pm install -r '${file.absolutePath}'", 120000)
            .fold({ "📦 $name установлен" }, { "⚠ $name: ${it.message}" }))
    }
    // After installing, a rescan refreshes the installed flags and clears busy itself. With no
    // APKs, busy is cleared here, so it is reset exactly once on either path.
    if (apks.isNotEmpty()) ecoScanAction(ctx, log, setBusy) else setBusy(false)
}

internal suspend fun ecoOpenAction(ctx: Context, pkg: String, title: String, log: (String) -> Unit, setBusy: (Boolean) -> Unit) {
    // monkey sends a single event to the package's launcher activity, which starts the app.
    log(OasisRecipes.run(ctx, "monkey -p $pkg -c android.intent.category.LAUNCHER 1")
        .fold({ "🚪 $title открыт" }, { "⚠ $title: ${it.message}" }))
    setBusy(false)
}
