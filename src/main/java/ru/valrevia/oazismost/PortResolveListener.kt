/*
 * Takes the result of resolving a network service and sends a valid port either to the pairing
 * flow or into the shared bridge state, depending on the flag fixed at construction. Failed
 * resolutions are ignored.
 */
package ru.valrevia.oazismost

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

class PortResolveListener(val isPairing: Boolean) : NsdManager.ResolveListener {
    override fun onResolveFailed(si: NsdServiceInfo, errorCode: Int) {}
    override fun onServiceResolved(si: NsdServiceInfo) {
        val p = si.port
        // A missing host becomes an empty address, so in the debug case the previously stored host
        // is kept.
        val addr = si.host?.hostAddress ?: ""
        if (p in 1..65535) {
            // Pairing ports go to the pairing flow; debug ports are stored in the bridge state
            if (isPairing) MostBridgeEngine.updateDiscoveredPairPort(p, addr)
            else MostBridgeEngine._state.value = MostBridgeEngine._state.value.copy(
                discoveredConnectPort = p,
                discoveredHost = if (addr.isNotBlank()) addr else MostBridgeEngine._state.value.discoveredHost,
                statusText = if (MostBridgeEngine._state.value.connected) MostBridgeEngine._state.value.statusText 
                             else "✅ Найден порт отладки: $p — нажмите «Автоподключение»!"
            )
        }
    }
}
