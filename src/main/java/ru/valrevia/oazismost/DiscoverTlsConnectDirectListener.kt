/*
 * Links NSD service discovery to a caller waiting on a latch. Each found service goes to a new
 * ServiceResolveListener that shares the caller's host reference, port holder and latch, so
 * whatever is resolved is written into those shared objects. If discovery cannot start, the latch
 * is released so the waiting caller is not left blocked.
 */
package ru.valrevia.oazismost

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/** Resolves every found service, handing [outHost], [outPort] and [latch] to the resolve listener.
 *  Counts the latch down when discovery cannot be started. */
internal class DiscoverTlsConnectDirectListener(
    private val nsd: NsdManager,
    private val outHost: AtomicReference<String?>,
    private val outPort: AtomicInteger,
    private val latch: CountDownLatch,
) : NsdManager.DiscoveryListener {
    override fun onDiscoveryStarted(regType: String) {}
    override fun onServiceFound(service: NsdServiceInfo) {
        try {
            // All resolve listeners created here write into the same outHost, outPort and latch,
            // so results from several found services land in the same holders.
            nsd.resolveService(service, ServiceResolveListener(outHost, outPort, latch))
        } catch (e: Throwable) {
            // Resolve errors are ignored.
        }
    }
    override fun onServiceLost(service: NsdServiceInfo) {}
    override fun onDiscoveryStopped(serviceType: String) {}
    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        // Here the latch is released while this listener has set neither outHost nor outPort.
        latch.countDown()
    }
    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
}
