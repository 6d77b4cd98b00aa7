// Stand-in for the platform's description of an operating-system process offered for attaching.
package com.intellij.execution.process

open class ProcessInfo(
  val pid: Int,
  val commandLine: String,
  val executableName: String,
  val args: String,
  executableCannonicalPath: String? = null,
) {
  val executableDisplayName: String get() = executableName
  override fun toString(): String = "$pid $executableName"
}
