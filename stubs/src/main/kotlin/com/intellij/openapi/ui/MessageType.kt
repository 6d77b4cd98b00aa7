// Stand-in for the platform's message types.
package com.intellij.openapi.ui

class MessageType private constructor(val name: String) {
  override fun toString(): String = name
  companion object {
    @JvmField val INFO = MessageType("INFO")
    @JvmField val WARNING = MessageType("WARNING")
    @JvmField val ERROR = MessageType("ERROR")
  }
}
