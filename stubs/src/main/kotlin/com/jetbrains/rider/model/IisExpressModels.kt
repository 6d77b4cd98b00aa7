// Stand-in for the generated protocol model of IIS Express runs: the backend starts IIS Express for a
// project and reports the process hosting the app and IIS Express's output.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture

/** How to run a project under IIS Express. */
data class RdIisExpressStartParameters(
  val projectFilePath: String,
  val projectDirectory: String,
  val applicationUrl: String,
  val sslPort: Int,
  val use64Bit: Boolean,
  val windowsAuthentication: Boolean,
  val anonymousAuthentication: Boolean,
  val hostingModel: RdAncmHostingModel?,
  val environmentVariables: Map<String, String>,
  val additionalArguments: String,
  val generateApplicationConfig: Boolean,
)

/** The process that hosts the app (w3wp/iisexpress), with the thread it is suspended on. */
data class RdIisExpressHostedProcessInfo(val processId: Int, val threadId: Int, val platformArchitecture: PlatformArchitecture)

/** A line IIS Express wrote, and whether it went to its error stream. */
data class RdIisExpressOutput(val text: String, val isError: Boolean)

/** One IIS Express run, from its creation to its shutdown. */
class RdIisExpressRunSession(val startParameters: RdIisExpressStartParameters) {
  /** Fired by the IDE to start IIS Express once it listens to the session. */
  val start = Signal<Unit>()
  val shutdown = Signal<Unit>()
  /** The id of the IIS Express process, once it runs. */
  val iisExpressProcessId = Property<Int?>(null)
  /** The process hosting the app, once IIS Express has started it. */
  val hostedProcessInfo = OptProperty<RdIisExpressHostedProcessInfo>()
  val output = Signal<RdIisExpressOutput>()
}

class IisExpressModel {
  val createSession = RdCall<RdIisExpressStartParameters, RdIisExpressRunSession>("createSession")
}

val Solution.iisExpressModel: IisExpressModel
  get() = getOrCreateExtension(IisExpressModel::class.java) { IisExpressModel() }
