// Stand-in for the platform's bundle of action texts: this host has no texts of its own, so a key's
// last words stand for it ("action.Tabbed.WelcomeScreen.OpenProject.text" gives "OpenProject").
package com.intellij.idea

object ActionsBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String {
    val parts = key.split('.')
    val name = if (parts.size >= 2 && parts.last() in setOf("text", "description")) parts[parts.size - 2] else parts.last()
    return if (params.isEmpty()) name else "$name ${params.joinToString(" ")}"
  }

  @JvmStatic fun actionText(actionId: String): String = message("action.$actionId.text")
}
