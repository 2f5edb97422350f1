/*
 * Writes a resolved service's host and port into the holders of the caller waiting on the latch,
 * then releases it. A failed resolution leaves the caller waiting for its time limit.
 */
package ru.valrevia.oazismost

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

internal class ServiceResolveListener(
    private val outHost: AtomicReference<String?>,
    private val outPort: AtomicInteger,
    private val latch: CountDownLatch,
) : NsdManager.ResolveListener {
    override fun onResolveFailed(si: NsdServiceInfo, errorCode: Int) {}
    override fun onServiceResolved(si: NsdServiceInfo) {
        outHost.set(si.host?.hostAddress)
        outPort.set(si.port)
        latch.countDown()
    }
}
