// Stand-in for the generated protocol models of the backend shell and the SDK installer, set and answered by the stand-in backend (a test).
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property

class RdShellModel {
  val initialized = Property(false)
  val waveMarketingName = OptProperty<String>()
  /** Asks the backend to write its environment report into the file at the given path. */
  val analyzeEnvironment = RdCall<String, Unit>("analyzeEnvironment")
}

val IProtocol.rdShellModel: RdShellModel
  get() = getOrCreateExtension(RdShellModel::class.java) { RdShellModel() }

enum class RdRollForwardPolicy { Disable, Patch, Feature, Minor, Major, LatestPatch, LatestFeature, LatestMinor, LatestMajor }

/** What global.json (or the user) asks the installer for. */
class RdInstallModel(val version: String?, val channel: String?, val rollForwardPolicy: RdRollForwardPolicy?, val allowPrerelease: Boolean?)

class InstallSdkModel {
  val getRuntimeId = RdCall<Unit, String>("getRuntimeId")
}

val IProtocol.installSdkModel: InstallSdkModel
  get() = getOrCreateExtension(InstallSdkModel::class.java) { InstallSdkModel() }
