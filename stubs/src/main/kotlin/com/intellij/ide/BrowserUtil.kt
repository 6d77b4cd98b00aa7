// Stand-in for the platform's BrowserUtil: this host has no browser, so it prints the address it would open.
package com.intellij.ide

object BrowserUtil {
  @JvmStatic fun browse(url: String) { println("[browser] $url") }
  @JvmStatic fun browse(uri: java.net.URI) = browse(uri.toString())
}
