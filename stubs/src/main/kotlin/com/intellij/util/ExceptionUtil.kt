// Stand-in for the platform's exception helpers.
package com.intellij.util

object ExceptionUtil {
  /** Whether [e] or one of its causes is of class [cls]. */
  @JvmStatic fun causedBy(e: Throwable?, cls: Class<*>): Boolean {
    var current = e
    while (current != null) {
      if (cls.isInstance(current)) return true
      current = current.cause.takeIf { it !== current }
    }
    return false
  }
}

object ExceptionUtilRt {
  /** [e], with the stack of where it is rethrown added as a suppressed exception. */
  @JvmStatic fun <T : Throwable> addRethrownStackAsSuppressed(e: T): T {
    e.addSuppressed(Throwable("Rethrown at"))
    return e
  }
}
