// Stand-in for the generated protocol model of application deployment (UWP packages): the backend
// registers the built package and reports how it went.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.debuggerHelper.PlatformArchitecture

enum class DeploymentResultStatus { Success, Failed, Cancelled }

/** How a UWP deployment went; on success, the installed package and the app to start from it. */
class UwpDeploymentResult(
  val status: DeploymentResultStatus,
  val fullPackageName: String,
  val appUserModelId: String,
  val platform: PlatformArchitecture,
)

/** What to deploy: the project and the executable it builds. */
class RdUwpDeployRequest(val projectFilePath: String, val exePath: String)

class DeploymentModel {
  val deployUwp = RdCall<RdUwpDeployRequest, UwpDeploymentResult>("deployUwp")
}

val Solution.deploymentModel: DeploymentModel
  get() = getOrCreateExtension(DeploymentModel::class.java) { DeploymentModel() }
