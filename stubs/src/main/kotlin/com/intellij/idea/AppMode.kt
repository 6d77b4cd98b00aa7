// Stand-in for the platform's run modes: this host is a plain local, headless-capable application.
package com.intellij.idea

object AppMode {
  @JvmStatic fun isRemoteDevHost(): Boolean = false
  @JvmStatic fun isHeadless(): Boolean = java.awt.GraphicsEnvironment.isHeadless()
}
