/*
 * The wireless-ADB bridge: one MostAdbManager per process, the published BridgeState, NSD discovery
 * of the pairing and connect ports, connecting to the candidate hosts and raw shell runs.
 * The system property "oazismost.hosts" (comma-separated) replaces the candidate hosts.
 */
package ru.valrevia.oazismost

import android.content.Context
import android.content.Intent
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * Read-only view of the bridge state. Only MostBridgeEngine writes _state.
 */
val bridgeFlow: StateFlow<BridgeState> get() = MostBridgeEngine._state

object MostBridgeEngine {
    internal val _state = MutableStateFlow(BridgeState())
    /**
     * Created lazily by getManager and then shared by every connect, disconnect and shell call in
     * the process.
     */
    private var manager: MostAdbManager? = null
    /**
     * Stored by getManager and startLiveDiscovery. Both stopLiveDiscovery and
     * updateDiscoveredPairPort need it, and they do nothing useful until one of those two has run.
     */
    private var appCtx: Context? = null
    /**
     * Holds only the listeners NSD accepted, so stopLiveDiscovery never stops a listener that was
     * never registered.
     */
    private val liveListeners = mutableListOf<NsdManager.DiscoveryListener>()

    /**
     * The lock makes concurrent first calls create exactly one manager. It always holds the
     * application context, not the caller's context.
     */
    @Synchronized
    internal fun getManager(ctx: Context): MostAdbManager {
        appCtx = ctx.applicationContext
        return manager ?: MostAdbManager(ctx.applicationContext).also { manager = it }
    }

    fun candidateHosts(): List<String> {
        System.getProperty("oazismost.hosts")?.let { hosts ->
            return hosts.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        }
        return listOf(_state.value.discoveredHost, "127.0.0.1").filter { it.isNotBlank() }.distinct()
    }

    fun trace(msg: String) {
        Log.d("OazisMost", msg)
    }

    /** Connects to the discovered connect port (looked up by NSD when none is known yet), else 5555. */
    suspend fun autoConnect(ctx: Context): Result<String> {
        // Discovery runs only while no connect port is known. Zero is filtered out and duplicates
        // removed. A discovered 41235 gives [41235, 5555]. Nothing discovered gives [5555]. A
        // discovered 5555 gives [5555].
        if (_state.value.discoveredConnectPort == 0) discoverConnectPort(ctx)
        return connect(ctx, listOf(_state.value.discoveredConnectPort, 5555).filter { it > 0 }.distinct())
    }

    suspend fun connectPort(ctx: Context, port: Int): Result<String> = connect(ctx, listOf(port))

    /**
     * Ports form the outer loop and hosts the inner loop, and the first host:port that connects
     * ends the search. The variable why keeps the message of the last exception. If every attempt
     * only returned false, it keeps the default reason. On success the host is stored as
     * discoveredHost, so candidateHosts tries it first next time.
     */
    private suspend fun connect(ctx: Context, ports: List<Int>): Result<String> = withContext(Dispatchers.IO) {
        val manager = getManager(ctx)
        var why = "отладка по Wi-Fi выключена или телефон не сопряжён"
        for (port in ports) for (host in candidateHosts()) {
            try {
                _state.value = _state.value.copy(statusText = "Подключение к $host:$port...")
                if (manager.connect(host, port)) {
                    val msg = "✅ Мост подключён ($host:$port)"
                    _state.value = _state.value.copy(connected = true, statusText = msg, lastError = "", discoveredHost = host)
                    trace(msg)
                    return@withContext Result.success(msg)
                }
            } catch (e: Exception) {
                why = e.message ?: e::class.java.simpleName
                trace("connect $host:$port ERR: $why")
            }
        }
        // The message lists every port tried, for example "порт 41235, 5555".
        val msg = "Не удалось подключиться (порт ${ports.joinToString()}): $why"
        _state.value = _state.value.copy(connected = false, statusText = msg, lastError = msg)
        Result.failure(IllegalStateException(msg))
    }

    fun disconnect(ctx: Context) {
        // Errors from the manager are swallowed. The state is marked disconnected either way, but
        // lastError is left as it was.
        runCatching { getManager(ctx).disconnect() }
        _state.value = _state.value.copy(connected = false, statusText = "Мост отключён")
    }

    /**
     * runInterruptible lets cancellation interrupt the blocking read. The whole stream is read
     * until it closes and is then decoded as UTF-8.
     */
    internal suspend fun execRaw(ctx: Context, command: String): String = runInterruptible(Dispatchers.IO) {
        getManager(ctx).openStream("shell:$command").use { it.openInputStream().readBytes().toString(Charsets.UTF_8) }
    }

    /** A found pairing port is published and offered in the pairing notification. */
    fun updateDiscoveredPairPort(port: Int, host: String) {
        // A blank host keeps the previously known host.
        _state.value = _state.value.copy(
            discoveredPairPort = port,
            discoveredHost = host.ifBlank { _state.value.discoveredHost },
            statusText = "🔑 Найден порт сопряжения $port — введите 6-значный код",
        )
        // The notification service starts only when appCtx has already been set. A failure to
        // start it is traced and not thrown.
        appCtx?.let { ctx ->
            runCatching {
                ContextCompat.startForegroundService(ctx, Intent(ctx, PairingService::class.java).putExtra("extra_port", port))
            }.onFailure { trace("PairingService: ${it.message}") }
        }
    }

    /** Watches for the pairing and connect services until [stopLiveDiscovery]. */
    fun startLiveDiscovery(ctx: Context) {
        appCtx = ctx.applicationContext
        val nsd = ctx.getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return
        // Clears any earlier listeners so repeated calls do not register duplicates.
        stopLiveDiscovery()
        for ((type, isPairing) in listOf("_adb-tls-pairing._tcp" to true, "_adb-tls-connect._tcp" to false)) {
            val listener = object : NsdManager.DiscoveryListener {
                // Each found service is resolved. Any exception thrown by NSD, for example while
                // another resolve is busy, is ignored.
                override fun onServiceFound(service: NsdServiceInfo) {
                    runCatching { nsd.resolveService(service, PortResolveListener(isPairing)) }
                }
                override fun onDiscoveryStarted(regType: String) {}
                override fun onServiceLost(service: NsdServiceInfo) {}
                override fun onDiscoveryStopped(serviceType: String) {}
                override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {}
                override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
            }
            runCatching { nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listener) }
                .onSuccess { synchronized(liveListeners) { liveListeners += listener } }
        }
    }

    fun stopLiveDiscovery() {
        // When appCtx is null, nsd is null too. The list is then cleared without stopping
        // anything.
        val nsd = appCtx?.getSystemService(Context.NSD_SERVICE) as? NsdManager
        synchronized(liveListeners) {
            liveListeners.forEach { l -> runCatching { nsd?.stopServiceDiscovery(l) } }
            liveListeners.clear()
        }
    }

    /** Looks up the connect port once by NSD, waiting up to two seconds. */
    private suspend fun discoverConnectPort(ctx: Context) = runInterruptible(Dispatchers.IO) {
        // Without an NSD service the lookup is skipped, and autoConnect falls back to 5555.
        val nsd = ctx.getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return@runInterruptible
        val host = AtomicReference<String?>(null)
        val port = AtomicInteger(0)
        val latch = CountDownLatch(1)
        val listener = DiscoverTlsConnectDirectListener(nsd, host, port, latch)
        if (runCatching { nsd.discoverServices("_adb-tls-connect._tcp", NsdManager.PROTOCOL_DNS_SD, listener) }.isFailure) return@runInterruptible
        try {
            // The wait ends when the latch is released or after two seconds, whichever comes
            // first. Discovery is stopped in finally, even when the wait is interrupted by
            // cancellation.
            latch.await(2, TimeUnit.SECONDS)
        } finally {
            runCatching { nsd.stopServiceDiscovery(listener) }
        }
        // Only a port in 1..65535 is stored. A null host keeps the previous one.
        if (port.get() in 1..65535) _state.value = _state.value.copy(
            discoveredConnectPort = port.get(),
            discoveredHost = host.get() ?: _state.value.discoveredHost,
        )
    }
}
