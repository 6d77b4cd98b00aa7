// Stand-in for the remote-development user settings: the name this user shows to others, kept for the session.
package com.intellij.remoteDev.util

object LocalUserSettings {
  @JvmStatic var userName: String = System.getProperty("user.name")
}
