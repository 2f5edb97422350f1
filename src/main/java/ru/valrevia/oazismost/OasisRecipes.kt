/*
 * The shell recipes behind the Shield, Turbo and battery jobs. Each runs its commands through
 * MostBridgeEngine.exec and builds its answer from their output; a failure becomes a message
 * (or a failed Result), never a throw.
 */
package ru.valrevia.oazismost

import android.content.Context

data class SpyFinding(val pkg: String, val appName: String, val ops: List<String>)

data class TargetAppItem(val pkg: String, val title: String, val note: String = "")

object OasisRecipes {
    const val ECHO_PKG = "ru.valrevia.oazisecho"
    /**
     * The match is case-insensitive and may appear anywhere in the output. For example, "Failure
     * [INSTALL_FAILED_...]" from pm turns a successful run into a failure.
     */
    private val failure = Regex("(?i)error|failure|unknown|not found|exception|denied|aborted")
    /**
     * Pairs each appops operation name with the label shown to the user.
     */
    private val spyOps = listOf("READ_CLIPBOARD" to "буфер обмена", "RECORD_AUDIO" to "микрофон", "CAMERA" to "камера")

    /**
     * The throw inside mapCatching becomes a failed Result, and its message is the first trimmed
     * line of the output.
     */
    internal suspend fun run(ctx: Context, command: String, timeoutMs: Long = 15000): Result<String> =
        MostBridgeEngine.exec(ctx, timeoutMs, command).mapCatching { out ->
            failure.find(out)?.let { throw IllegalStateException(out.trim().lines().first()) }
            out
        }

    /** "✅ ok" when the commands ran, else "⚠ title: reason". */
    private suspend fun say(ctx: Context, command: String, ok: String, title: String, timeoutMs: Long = 15000): String =
        run(ctx, command, timeoutMs).fold({ ok }, { "⚠ $title: ${it.message}" })

    /**
     * If the package cannot be found, the package name itself is used as the label.
     */
    private fun label(ctx: Context, pkg: String): String = runCatching {
        ctx.packageManager.getApplicationLabel(ctx.packageManager.getApplicationInfo(pkg, 0)).toString()
    }.getOrDefault(pkg)

    /** The package names in `pm list packages` output. */
    internal fun packages(out: String) = out.lines().map { it.trim() }.filter { it.startsWith("package:") }.map { it.removePrefix("package:") }

    /**
     * The output is split into three sections by "===": dumpsys battery, the cycle count, and the
     * last line of df -h. The cat error is sent to /dev/null, so a missing cycle file leaves its
     * section empty.
     */
    suspend fun readBatteryXray(ctx: Context): Result<BatteryXray> = run(ctx,
        "dumpsys battery; echo ===; cat /sys/class/power_supply/battery/cycle_count 2>/dev/null; echo ===; df -h /data | tail -n 1",
    ).mapCatching { out ->
        val parts = out.split("===")
        // Each "key: value" line of dumpsys is split at its first colon only. Lines without a
        // colon are skipped.
        val values = parts[0].lines().mapNotNull { l -> l.split(':', limit = 2).takeIf { it.size == 2 } }
            .associate { (k, v) -> k.trim() to v.trim() }
        // Without a level the whole reading fails, even if the other sections are present.
        val level = values["level"] ?: throw IllegalStateException("dumpsys battery не ответил")
        // The temperature is given in tenths of a degree, so "315" becomes "31.5 °C". The US
        // locale keeps the dot as the decimal separator.
        val temp = values["temperature"]?.toIntOrNull()?.let { "%.1f °C".format(java.util.Locale.US, it / 10.0) } ?: "—"
        val health = when (values["health"]) {
            "2" -> "Хорошее"; "3" -> "Перегрев"; "4" -> "Износ"; "5" -> "Перенапряжение"; "7" -> "Холод"
            null -> "—"; else -> "Неизвестно"
        }
        // Only an all-digit cycle count is shown. Empty or non-numeric output shows "—".
        val cycles = parts.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() && it.all(Char::isDigit) } ?: "—"
        // The fourth column of df -h is the free space. For example, "/dev/block/dm-5 110G 60G 50G
        // 55% /data" gives "50G".
        val free = parts.getOrNull(2)?.trim()?.split(Regex("\\s+"))?.getOrNull(3) ?: "—"
        val voltage = values["voltage"]?.let { "$it мВ" } ?: "—"
        BatteryXray("$level%", temp, voltage, health, cycles, free, "Заряд $level%, $temp, $voltage, свободно $free")
    }

    /**
     * For each third-party package and each spy operation, the shell prints "<pkg> <appops
     * output>". With three operations, that is three appops calls per package, which is why the
     * limit is 60 seconds.
     */
    suspend fun scanSpyApps(ctx: Context): Result<List<SpyFinding>> = run(ctx,
        "for p in $(pm list packages -3 | cut -d: -f2); do for op in ${spyOps.joinToString(" ") { it.first }}; do echo \"\$p \$(cmd appops get \$p \$op)\"; done; done",
        60000,
    ).map { out ->
        out.lines().mapNotNull { line ->
            val words = line.trim().split(' ', limit = 2)
            // A line counts only when the appops text starts with "NAME: allow" or "NAME:
            // foreground". For example, "com.x READ_CLIPBOARD: allow; time=..." maps to com.x and
            // "буфер обмена". A line ending in "ignore" or "deny" is dropped.
            val op = spyOps.firstOrNull { (name, _) -> words.getOrNull(1)?.let { it.startsWith("$name: allow") || it.startsWith("$name: foreground") } == true }
            op?.let { words[0] to it.second }
        }.groupBy({ it.first }, { it.second })
            .map { (pkg, ops) -> SpyFinding(pkg, label(ctx, pkg), ops) }
            .sortedWith(SpyFindingOpsComparator())
    }

    /**
     * Setting the operation to ignore makes clipboard reads quietly come back empty, rather than
     * throwing.
     */
    suspend fun blockSpyClipboard(ctx: Context, pkg: String, appName: String): String =
        say(ctx, "cmd appops set $pkg READ_CLIPBOARD ignore", "🚫 $appName: доступ к буферу обмена закрыт", appName)

    /** Keeps the app alive: battery-optimisation exemption, background runs allowed, active bucket. */
    suspend fun armorSingleApp(ctx: Context, pkg: String, title: String): String = say(ctx,
        "dumpsys deviceidle whitelist +$pkg && cmd appops set $pkg RUN_ANY_IN_BACKGROUND allow && am set-standby-bucket $pkg active",
        "🛡 $title: броня включена (без оптимизации батареи и фоновых ограничений)", title)

    /**
     * The list holds exactly one message.
     */
    suspend fun armorOazisEcho(ctx: Context): List<String> = listOf(armorSingleApp(ctx, ECHO_PKG, "ОАЗИС ЭХО"))

    /**
     * A failed listing returns a single warning. Otherwise each package is armored one after
     * another, and the result has one message per app.
     */
    suspend fun armorAllOasis(ctx: Context): List<String> {
        val apps = run(ctx, "pm list packages ru.valrevia.").getOrElse { return listOf("⚠ Экосистема: ${it.message}") }
            .let(::packages)
        if (apps.isEmpty()) return listOf("Приложения экосистемы Оазис не найдены")
        return apps.map { armorSingleApp(ctx, it, label(ctx, it)) }
    }

    /**
     * pm suspend and pm unsuspend toggle the same flag, so "Вернуть" undoes "▶".
     */
    suspend fun setSuspended(ctx: Context, pkg: String, title: String, suspended: Boolean): String =
        if (suspended) say(ctx, "pm suspend $pkg", "❄ $title заморожено", title)
        else say(ctx, "pm unsuspend $pkg", "✅ $title возвращено", title)

    /**
     * Lines such as "Physical density: 440" and "Override density: 400" are parsed, and an
     * override wins, giving 400 here. The result is null when the command fails or neither key
     * holds a number.
     */
    suspend fun readDpi(ctx: Context): Int? = run(ctx, "wm density").getOrNull()?.let { out ->
        val values = out.lines().associate { it.substringBefore(':').trim() to it.substringAfter(':').trim().toIntOrNull() }
        values["Override density"] ?: values["Physical density"]
    }

    /**
     * A null dpi resets the density to the physical one.
     */
    suspend fun setDpi(ctx: Context, dpi: Int?): String =
        if (dpi == null) say(ctx, "wm density reset", "📲 DPI сброшен к заводскому", "DPI")
        else say(ctx, "wm density $dpi", "📲 DPI: $dpi", "DPI")

    /**
     * For "auto" both settings are deleted, joined with ";" so the second delete runs even if the
     * first fails. Any other value pins the minimum and the peak to the same rate, for example
     * "90" becomes "90.0".
     */
    suspend fun setRefreshRate(ctx: Context, hz: String): String =
        if (hz == "auto") say(ctx, "settings delete system peak_refresh_rate; settings delete system min_refresh_rate",
            "🖥 Частота экрана: авто", "Частота")
        else say(ctx, "settings put system peak_refresh_rate $hz.0 && settings put system min_refresh_rate $hz.0",
            "🖥 Частота экрана: $hz Гц", "Частота")

    /**
     * The same scale goes to all three global animation settings, and the "&&" stops at the first
     * failure.
     */
    suspend fun setAnimationScale(ctx: Context, scale: String): String = say(ctx,
        listOf("window_animation_scale", "transition_animation_scale", "animator_duration_scale")
            .joinToString(" && ") { "settings put global $it $scale" },
        "🎞 Анимации: ${scale}x", "Анимации")

    /**
     * Any unknown scenario name falls back to automatic refresh and a scale of 1.0. The result
     * holds three messages: the title, the refresh rate and the animations.
     */
    suspend fun runScenario(ctx: Context, name: String): List<String> {
        val (hz, scale) = when (name) {
            "work" -> "90" to "0.5"
            "drive" -> "auto" to "0.0"
            "turbo" -> "120" to "0.5"
            else -> "auto" to "1.0"
        }
        return listOf("🎬 Сценарий «$name»", setRefreshRate(ctx, hz), setAnimationScale(ctx, scale))
    }

    /**
     * df without -h prints the free space in 1K blocks. The free space is read before and after
     * trimming, and trim-caches asks for far more space than exists, so as much cache as possible
     * is dropped.
     */
    suspend fun lightningCleanCache(ctx: Context): String {
        val out = run(ctx, "df /data | tail -n 1; pm trim-caches 999G; df /data | tail -n 1", 120000)
            .getOrElse { return "⚠ Очистка кэша: ${it.message}" }
        // The fourth column of each non-blank line is parsed, and any line whose fourth column is
        // not a number counts as 0.
        val free = out.lines().filter { it.isNotBlank() }.map { it.trim().split(Regex("\\s+")).getOrNull(3)?.toLongOrNull() ?: 0L }
        // The last reading minus the first is divided by 1024 to get MB. For example, 1000000
        // before and 1512000 after gives 512000 / 1024 = 500 MB. A negative difference is clamped
        // to 0.
        val freedMb = ((free.lastOrNull() ?: 0L) - (free.firstOrNull() ?: 0L)).coerceAtLeast(0L) / 1024
        return "⚡ Кэш очищен: освобождено $freedMb МБ"
    }

    /**
     * Compiling every package can take long, hence the 600000 ms (10 minute) limit. The count is
     * the number of output lines that equal "Success".
     */
    suspend fun runWarmUp(ctx: Context): String =
        run(ctx, "cmd package compile -m speed-profile -a", 600000).fold(
            { out -> "⚡ ART-прогрев завершён: приложений ${out.lines().count { it.trim() == "Success" }}" },
            { "⚠ ART-прогрев: ${it.message}" })
}
