// Stand-in for the native debugger platform's message bundle.
package com.jetbrains.cidr.execution

import com.intellij.DynamicBundle

object CidrDebuggerBundle : DynamicBundle(CidrDebuggerBundle::class.java, "messages.CidrDebuggerBundle") {
  @JvmStatic fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
