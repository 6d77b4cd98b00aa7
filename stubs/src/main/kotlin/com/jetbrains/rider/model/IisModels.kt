// Stand-in for the generated protocol models of IIS support: the backend writes web.config files for
// ASP.NET Core apps, grants IIS workers access to project folders and reads a project's IISUrl.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution

data class IisEnvironmentVariable(val key: String, val value: String)

class RdCreateAspNetCoreIisApplicationConfigRequest(
  val projectFilePath: String,
  val projectDirectory: String,
  val environmentVariables: Array<IisEnvironmentVariable>,
)

class RdAddFolderPermissionsForIisWorkerRequest(val folderPath: String, val applicationPoolName: String, val isClassic: Boolean)

class RdIisUrlRequest(val projectFilePath: String)

class IisModel {
  val createAspNetCoreIisApplicationConfig = RdCall<RdCreateAspNetCoreIisApplicationConfigRequest, Unit>("createAspNetCoreIisApplicationConfig")
  val addFolderPermissionsForIisWorker = RdCall<RdAddFolderPermissionsForIisWorkerRequest, Unit>("addFolderPermissionsForIisWorker")
}

class IisProjectModel {
  /** The project's IISUrl property; null when it has none. */
  val getIisUrl = RdCall<RdIisUrlRequest, String?>("getIisUrl")
}

val Solution.iisModel: IisModel get() = getOrCreateExtension(IisModel::class.java) { IisModel() }
val Solution.iisProjectModel: IisProjectModel get() = getOrCreateExtension(IisProjectModel::class.java) { IisProjectModel() }

/** How the ASP.NET Core module hosts an app under IIS (Express): in the IIS worker process or beside it. */
enum class RdAncmHostingModel { InProcess, OutOfProcess }
