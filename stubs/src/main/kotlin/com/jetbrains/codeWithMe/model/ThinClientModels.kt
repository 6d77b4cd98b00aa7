// Stand-in for the generated protocol models of the thin client: settings pages, project-view drag and drop, files, ssh-agent forwarding, the unattended host.
package com.jetbrains.codeWithMe.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ProjectModelId
import com.jetbrains.rd.ide.model.RdDndActionType
import com.jetbrains.rd.ide.model.RdDndOrderType
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

// settings pages
class ConfigurableChild(val id: String, val displayName: String)
class ConfigurableInfo(
  val id: String,
  val displayName: String,
  val description: String? = null,
  val parentId: String? = null,
  val children: List<ConfigurableChild>? = null,
  val isTopComponentProvider: Boolean = false,
  val weight: Int = 0,
  val projectId: ProjectModelId? = null,
)
abstract class ConfigurableComponentContent
class BeControlConfigurableComponentContent(val beControl: BeControl) : ConfigurableComponentContent()
class EmptyConfigurableComponentContent : ConfigurableComponentContent()
class ConfigurableComponent {
  val content = OptProperty<ConfigurableComponentContent>()
}
class TopComponentControllerModel {
  val topLeftComponent = Property<BeControl?>(null)
  val showProgress = Property(false)
  val showProject = Property(false)
}
class TopComponentModel {
  val topComponent = OptProperty<BeControl>()
  val topComponentControllerModel = OptProperty<TopComponentControllerModel>()
}
class ConfigurableModel(val id: String) {
  val isModified = Property(false)
  val checkIsModified = Signal<Unit>()
  val apply = Signal<Unit>()
  val reset = Signal<Unit>()
  val contentComponent = Property<ConfigurableComponent?>(null)
  val topComponentModel = Property<TopComponentModel?>(null)
}
class RemoteSettingsSession {
  val configurablesModels = ViewableMap<String, ConfigurableModel>()
}

// project-view drag and drop
class RemoteFileAddress(val path: String)
abstract class AbstractRdProjectViewDndAction(val actionType: RdDndActionType, val orderType: RdDndOrderType)
class DndItemsInsideSelf(val ids: List<Int>, val targetId: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
  AbstractRdProjectViewDndAction(actionType, orderType)
class DndFileFromClientFsToBackend(val files: List<RemoteFileAddress>, val targetId: Int, actionType: RdDndActionType, orderType: RdDndOrderType) :
  AbstractRdProjectViewDndAction(actionType, orderType)
class DndFileFromBackendToClientFs(val ids: List<Int>, actionType: RdDndActionType, orderType: RdDndOrderType) :
  AbstractRdProjectViewDndAction(actionType, orderType)
class ProjectViewDndModel {
  val runDndAction = Signal<AbstractRdProjectViewDndAction>()
}
val IProtocol.projectViewDndModel: ProjectViewDndModel get() = getOrCreateExtension(ProjectViewDndModel::class.java) { ProjectViewDndModel() }

// backend files
class RdFileType(val name: String)
data class RdFileProperties(
  val name: String,
  val path: String,
  val isWritable: Boolean,
  val isValid: Boolean = true,
  val length: Long = 0,
  val content: ByteArray? = null,
  val fileType: RdFileType? = null,
  val isSplitForbidden: Boolean? = null,
)

// ssh-agent forwarding
class SshRequesterProcessInfo(val pid: Int, val executable: String, val processTree: String?, val fullCommandLine: String)
class SshIdentity(val keyBlob: ByteArray, val comment: String)
class SshIdentitiesRequest(val requesterProcess: SshRequesterProcessInfo)
class SshSignRequest(val keyBlob: ByteArray, val data: ByteArray, val flags: Int, val requesterProcess: SshRequesterProcessInfo)
open class SignRequestResult
class SuccessSignRequestResult(val signature: ByteArray) : SignRequestResult()
class FailureSignRequestResult : SignRequestResult()
class SshAgentProxyModel {
  val enabled = Property(false)
  val requestIdentities = RdCall<SshIdentitiesRequest, List<SshIdentity>>("requestIdentities")
  val signRequest = RdCall<SshSignRequest, SignRequestResult>("signRequest")
}
val IProtocol.sshAgentProxyModel: SshAgentProxyModel get() = getOrCreateExtension(SshAgentProxyModel::class.java) { SshAgentProxyModel() }

// unattended host
class CodeWithMeUnattendedHostControlModel {
  val licensingFacadeJson = Property<String?>(null)
}
val IProtocol.codeWithMeUnattendedHostControlModel: CodeWithMeUnattendedHostControlModel
  get() = getOrCreateExtension(CodeWithMeUnattendedHostControlModel::class.java) { CodeWithMeUnattendedHostControlModel() }

// plugins
class PluginSyncModel {
  val enabledPlugins = Property<Set<String>>(emptySet())
  /** Asks the backend to restart; true to ask its user first. */
  val restartBackend = Signal<Boolean>()
}
val IProtocol.pluginSyncModel: PluginSyncModel get() = getOrCreateExtension(PluginSyncModel::class.java) { PluginSyncModel() }
