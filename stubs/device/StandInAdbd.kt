/*
 * Stand-in for the phone's adbd (a device, not rebuilt): listens on 127.0.0.1 with a pairing port
 * and a connect port, speaking the plain protocol of the AbsAdbConnectionManager stand-in. Pairing
 * needs the 6-digit code it was started with and trusts the client's certificate; the connect port
 * serves trusted certificates only. Each shell command runs for real through `sh -c`, with
 * [binDir] (stubs/device/bin: settings, wm, dumpsys, pm, cmd, am, df, monkey) first on PATH and
 * their state kept in files under [stateDir].
 */
package device

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class StandInAdbd(
    private val code: String,
    private val binDir: File,
    val stateDir: File,
    pairPort: Int = 0,
    connectPort: Int = 0,
) : AutoCloseable {
    private val loopback = InetAddress.getLoopbackAddress()
    private val pairing = ServerSocket(pairPort, 8, loopback)
    private val connecting = ServerSocket(connectPort, 8, loopback)
    private val trusted = mutableSetOf<String>()
    val pairPort get() = pairing.localPort
    val connectPort get() = connecting.localPort

    init {
        serve(pairing) { input ->
            require(input.readUTF() == "PAIR")
            val ok = input.readUTF() == code
            val cert = input.readUTF()
            input.readUTF()
            if (ok) synchronized(trusted) { trusted += cert }
            if (ok) "OK" else "FAIL: wrong pairing code"
        }
        serve(connecting) { input ->
            val verb = input.readUTF()
            val known = synchronized(trusted) { input.readUTF() in trusted }
            when {
                !known -> "FAIL: unauthorized"
                verb == "CONNECT" -> "OK"
                else -> shell(input.readUTF())
            }
        }
    }

    private fun serve(server: ServerSocket, answer: (DataInputStream) -> String) = thread(isDaemon = true) {
        while (!server.isClosed) {
            val s: Socket = runCatching { server.accept() }.getOrNull() ?: break
            // A blocked accept can still take a connection while close() runs: that one is dropped.
            if (server.isClosed) s.close().also { return@thread }
            thread(isDaemon = true) {
                s.use {
                    val reply = runCatching { answer(DataInputStream(it.getInputStream())) }
                        .getOrElse { e -> "FAIL: $e" }.toByteArray()
                    DataOutputStream(it.getOutputStream()).apply { writeInt(reply.size); write(reply); flush() }
                }
            }
        }
    }

    fun shell(command: String): String {
        val pb = ProcessBuilder("sh", "-c", command).redirectErrorStream(true)
        pb.environment()["PATH"] = binDir.absolutePath + File.pathSeparator + pb.environment()["PATH"]
        pb.environment()["STATE"] = stateDir.absolutePath
        val p = pb.start()
        val out = p.inputStream.readBytes().toString(Charsets.UTF_8)
        p.waitFor(30, TimeUnit.SECONDS)
        return out
    }

    override fun close() {
        pairing.close()
        connecting.close()
    }
}
