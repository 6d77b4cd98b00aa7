// Stand-in outside programs: the port argument that each of them connects back on.
package standin.outside

import kotlin.system.exitProcess

/** The port given as `<flag><port>`; without one, the usage is printed and the program ends. */
internal fun portArgument(args: Array<String>, flag: String, usage: String): Int =
  args.firstOrNull { it.startsWith(flag) }?.substringAfter('=')?.toIntOrNull() ?: run {
    System.err.println(usage)
    exitProcess(2)
  }
