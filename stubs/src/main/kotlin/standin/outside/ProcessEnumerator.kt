// Stand-in for the process enumerator of the remote debugger tools (an outside program): connects back on the port it is given and answers each request with the .NET processes of the machine it runs on, found as the backend's stand-in finds them.
package standin.outside

import com.jetbrains.rider.model.ProcessEnumeratorWire
import java.net.InetAddress
import java.net.Socket
import kotlin.system.exitProcess
import standin.BackendProcesses

/** `--port=<port>`; the lines it exchanges are described in ProcessEnumeratorWire. */
object ProcessEnumerator {
  @JvmStatic
  fun main(args: Array<String>) {
    val port = portArgument(args, "--port=", "usage: --port=<port>")
    val socket = connect(port)
    val out = socket.getOutputStream().bufferedWriter()
    socket.getInputStream().bufferedReader().forEachLine { request ->
      if (request == "processes") {
        BackendProcesses.processes().forEach { out.write(ProcessEnumeratorWire.encode(it) + "\n") }
        out.write("end\n")
        out.flush()
      }
    }
  }

  /** The port is forwarded to the frontend only once the enumerator runs, so it is tried again for a minute. */
  private fun connect(port: Int): Socket {
    repeat(600) {
      try {
        return Socket(InetAddress.getLoopbackAddress(), port)
      } catch (e: java.net.ConnectException) {
        Thread.sleep(100)
      }
    }
    System.err.println("nothing listens on port $port")
    exitProcess(1)
  }
}
