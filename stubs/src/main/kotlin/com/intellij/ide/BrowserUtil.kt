// Stand-in for the platform's BrowserUtil: this host has no browser, so it prints the address it would open.
package com.intellij.ide

object BrowserUtil {
  /** The addresses asked to be opened, in order, for the host to print. */
  val opened = java.util.concurrent.CopyOnWriteArrayList<String>()

  @JvmStatic fun browse(url: String) { opened += url; println("[browser] $url") }
  @JvmStatic fun browse(uri: java.net.URI) = browse(uri.toString())
  @JvmStatic fun open(url: String) = browse(url)

  /**
   * The command that opens [browserPath]: on macOS an application bundle is opened with `open -a`
   * (`-n` for a new instance); elsewhere the path is run. Then the parameters and the url.
   */
  @JvmStatic fun getOpenBrowserCommand(browserPath: String, url: String?, parameters: List<String>, newWindowIfPossible: Boolean): List<String> {
    val command = ArrayList<String>()
    val isMac = System.getProperty("os.name").lowercase().startsWith("mac")
    if (isMac && (browserPath.endsWith(".app") || !browserPath.contains('/'))) {
      command += "open"
      if (newWindowIfPossible) command += "-n"
      command += listOf("-a", browserPath)
      if (url != null) command += url
      if (parameters.isNotEmpty()) { command += "--args"; command += parameters }
    } else {
      command += browserPath
      command += parameters
      if (url != null) command += url
    }
    return command
  }
}
