// Stand-in for the generated protocol model of the backend's debugger helper: calls and properties that the stand-in backend (a test) answers and sets.
package com.jetbrains.rider.model.debuggerHelper

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** The processor architecture of a process. */
enum class PlatformArchitecture { Unknown, X86, X64, Arm, Arm64 }

/** The version resource of a Windows binary. */
class GetFileVersionInfoResult(val productMajor: Int, val productMinor: Int, val productBuild: Int, val productPrivate: Int)

class DebuggerHelperModel {
  val isReady = Property(false)
  val refresh = Signal<Unit>()
  val getFileVersionInfo = RdCall<String, GetFileVersionInfoResult>("getFileVersionInfo")
  val getJITDebuggerAssemblies = RdCall<Unit, List<String>>("getJITDebuggerAssemblies")
  val getDebuggerAssemblies = RdCall<Unit, List<String>>("getDebuggerAssemblies")
}

val Solution.debuggerHelperModel: DebuggerHelperModel
  get() = getOrCreateExtension(DebuggerHelperModel::class.java) { DebuggerHelperModel() }
