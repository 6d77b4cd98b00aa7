package com.jetbrains.rider.shared.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.util.execution.ParametersListUtil

/**
 * A command line that also takes parameters as written: a raw parameter string is shown unchanged
 * in the command line text and split (quotes respected) only when the process is started.
 */
open class RawCommandLine : GeneralCommandLine() {
  private val rawParameters = mutableListOf<String>()

  /** Adds [raw] after the other parameters, as written (blank strings add nothing). */
  fun addRawParameter(raw: String) {
    if (raw.isNotBlank()) rawParameters += raw
  }

  override fun getCommandLineList(exeName: String?): MutableList<String> {
    val list = super.getCommandLineList(exeName)
    rawParameters.forEach { list.addAll(ParametersListUtil.parse(it)) }
    return list
  }

  override fun getCommandLineString(exeName: String?): String {
    val plain = ParametersListUtil.join(super.getCommandLineList(exeName))
    return (listOf(plain) + rawParameters).joinToString(" ")
  }

}

/** A raw command line whose builder calls return it, for chaining. */
open class FormatPreservingCommandLine : RawCommandLine() {
  fun addRawParameters(raw: String) = addRawParameter(raw)

  override fun withExePath(path: String): FormatPreservingCommandLine = apply { super.withExePath(path) }
  override fun withParameters(vararg values: String): FormatPreservingCommandLine = apply { super.withParameters(*values) }
  override fun withParameters(values: List<String>): FormatPreservingCommandLine = apply { super.withParameters(values) }
}

fun FormatPreservingCommandLine.withRawParameters(raw: String): FormatPreservingCommandLine = apply { addRawParameters(raw) }
