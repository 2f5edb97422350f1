/*
 * Stand-in for libadb-android's AbsAdbConnectionManager (io.github.muntashirakon:libadb-android is
 * not served here). Only the members that the app calls, over a plain TCP protocol that the device
 * stand-in (stubs/device/StandInAdbd.kt) speaks instead of ADB's TLS one: the pairing code and this
 * client's certificate go to the pairing port; the connect port accepts paired certificates only;
 * each stream runs one shell command and returns its output.
 */
package io.github.muntashirakon.adb

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.security.PrivateKey
import java.security.cert.Certificate
import java.util.Base64

abstract class AbsAdbConnectionManager {
    abstract fun getPrivateKey(): PrivateKey
    abstract fun getCertificate(): Certificate
    abstract fun getDeviceName(): String

    private var target: InetSocketAddress? = null

    val isConnected: Boolean get() = target != null

    private fun identity() = Base64.getEncoder().encodeToString(getCertificate().encoded)

    private fun request(address: InetSocketAddress, vararg words: String): String =
        Socket().use { s ->
            s.connect(address, 3000)
            s.soTimeout = 60000
            val out = DataOutputStream(s.getOutputStream())
            words.forEach { out.writeUTF(it) }
            out.flush()
            val input = DataInputStream(s.getInputStream())
            String(ByteArray(input.readInt()).also { input.readFully(it) }, Charsets.UTF_8)
        }

    /** Pairs this client's certificate using the 6-digit [pairingCode] shown by the device. */
    fun pair(host: String, port: Int, pairingCode: String): Boolean =
        request(InetSocketAddress(host, port), "PAIR", pairingCode, identity(), getDeviceName()) == "OK"

    /** Opens the ADB connection; true when the device knows this client's certificate. */
    fun connect(host: String, port: Int): Boolean {
        val address = InetSocketAddress(host, port)
        val ok = request(address, "CONNECT", identity()) == "OK"
        target = if (ok) address else null
        return ok
    }

    fun disconnect() {
        target = null
    }

    /** Opens a stream to [destination], of which only "shell:<command>" is served. */
    fun openStream(destination: String): AdbStream {
        val address = target ?: throw IOException("Not connected to ADB.")
        require(destination.startsWith("shell:")) { "Unsupported destination $destination" }
        return AdbStream(request(address, "SHELL", identity(), destination.removePrefix("shell:")))
    }
}

class AdbStream internal constructor(private val output: String) : AutoCloseable {
    fun openInputStream(): InputStream = output.byteInputStream()
    override fun close() {}
}
