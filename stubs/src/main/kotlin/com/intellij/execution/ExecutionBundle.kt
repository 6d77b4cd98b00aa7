// Stand-in for the platform's execution message bundle: a key stands for its text.
package com.intellij.execution

object ExecutionBundle {
  @JvmStatic fun message(key: String, vararg params: Any?): String =
    if (params.isEmpty()) key else key + ": " + params.joinToString(", ")
}
