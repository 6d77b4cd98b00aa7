// Stand-in for the dotnet host (an outside program), which a run names with rider.dotnet.path: runs a program it can start directly (a built app's host, the stand-in tools of the bundled folder) and a stand-in assembly that is a shell script (the remote debugger tools' workers); it runs no .NET assembly and has no development certificate.
package standin.outside

import java.io.File
import kotlin.system.exitProcess

object DotNetHost {
  @JvmStatic
  fun main(args: Array<String>) {
    val first = args.firstOrNull()
    when {
      first == "dev-certs" -> {
        println("No valid certificate found.")
        exitProcess(1)
      }
      first != null && File(first).canExecute() && !first.endsWith(".dll", true) ->
        exitProcess(ProcessBuilder(args.toList()).inheritIO().start().waitFor())
      first != null && first.endsWith(".dll", true) && File(first).isFile && File(first).readText().startsWith("#!/bin/sh") ->
        exitProcess(ProcessBuilder(listOf("sh") + args).inheritIO().start().waitFor())
      else -> {
        System.err.println("the stand-in dotnet host cannot run ${args.joinToString(" ")}: it starts only programs that run directly")
        exitProcess(1)
      }
    }
  }
}
