// Stand-in for the native debugger platform's low-level views of threads, frames, values and modules as the debugger backend reports them.
package com.jetbrains.cidr.execution.debugger.backend

import com.jetbrains.cidr.execution.debugger.memory.Address

/** [id] is the debugger's thread index, [tid] the operating system's thread id. */
data class LLThread(val id: Long, val tid: Long?, val name: String?) {
  override fun toString(): String = "thread #$id (tid $tid${name?.let { ", $it" } ?: ""})"
}

/** [function] and [module] are null where the debugger has no symbols for the code, as in code generated at run time. */
data class LLFrame(
  val index: Int,
  val function: String?,
  val module: String?,
  val programCounter: Address,
  val file: String? = null,
  val line: Int = -1,
) {
  override fun toString(): String = "#$index ${function ?: "???"} in ${module ?: "???"} at $programCounter"
}

data class LLValue(val name: String, val type: String?, val value: String)

data class LLValueData(val value: String)

data class LLModule(val name: String, val path: String)

data class DebuggerSourceFileHash(val hash: String, val algorithm: String)
