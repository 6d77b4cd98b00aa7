// Stand-in for the platform's UI texts: the few this host's callers ask for, else the key itself.
package com.intellij.ui

object UIBundle {
  private val texts = mapOf(
    "kotlin.dsl.validation.missing.value" to "Please enter a value",
  )

  @JvmStatic fun message(key: String, vararg params: Any?): String =
    texts[key] ?: (if (params.isEmpty()) key else "$key ${params.joinToString(" ")}")
}
