// Stand-in host: the Reformat and Cleanup action and the cleanup settings page (not in the tree) as jobs: they call the part's cleanup of the project and its cleanup-profile panel.
package standin

import com.intellij.analysis.AnalysisScope
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.CleanupProfileModel
import com.jetbrains.rider.model.Error
import com.jetbrains.rider.model.RdCodeCleanupRequest
import com.jetbrains.rider.model.codeCleanupModel
import java.awt.Container
import java.io.File
import javax.swing.JList
import javax.swing.SwingUtilities
import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.instanceParameter
import kotlinx.coroutines.runBlocking

/**
 * The profile is the backend's first (its default if it marks one) or, when the backend does not answer, the id
 * standin.cleanup.profile. The backend's project model holds the project files named by standin.projectModel.files=A.cs,...
 */
object CodeCleanupJobs {
  private const val utils = "com.jetbrains.rider.actions.impl.cleanup.RiderCodeCleanupUtils"
  private const val service = "com.jetbrains.rider.actions.impl.cleanup.BackendCodeCleanupService"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(utils) ?: return emptyList()
    return listOf(Job("codeCleanup:cleanupCode", plugin) { p -> cleanup(p) },
                  Job("codeCleanup:createCleanupProfilesEditor", plugin) { p -> profilesPanel(p) })
  }

  private fun cleanup(project: Project): String {
    val base = File(project.basePath!!)
    val inModel = System.getProperty("standin.projectModel.files").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    if (inModel.isNotEmpty()) XcAssetsSyncJob.addToProjectModel(project, LocalFileSystem.getInstance().findFileByIoFile(base)!!, inModel)
    val backend = project.getService(Instances.loadClass(service))
    val profiles = try {
      runBlocking { backend::class.members.first { it.name == "getCodeCleanupProfiles" }.callSuspend(backend, false) as Array<*> }.toList()
    } catch (e: Exception) {
      emptyList<Any?>()
    }
    val chosen = profiles.filterIsInstance<com.jetbrains.rider.model.ProfileDescriptor>().let { l -> l.firstOrNull { it.isDefault } ?: l.firstOrNull() }
    val profileId = chosen?.id ?: System.getProperty("standin.cleanup.profile")
                    ?: return "the backend lists no cleanup profiles (it does not answer here); set standin.cleanup.profile=<id> to clean up with one"
    // the frontend actions of a profile are known once the backend describes it; until then the profile has none
    val compound = Instances.loadClass("com.jetbrains.rider.settings.codeCleanup.CompoundCleanupProfile")
      .getConstructor(Instances.loadClass("com.jetbrains.rider.settings.codeCleanup.CompoundCleanupProfile"), CleanupProfileModel::class.java)
      .newInstance(null, CleanupProfileModel(profileId, emptyList()))
    val profileClass = Instances.loadClass("com.jetbrains.rider.actions.impl.cleanup.RdInspectionProfile")
    val profile = profileClass.constructors.single().newInstance(profileId, chosen?.fullName ?: profileId, compound)
    val invocation = Instances.loadClass("com.jetbrains.rider.actions.impl.cleanup.CleanupInvocationType").enumConstants.first { (it as Enum<*>).name == "Action" }
    val model = Solution.of(project).codeCleanupModel
    val sentBefore = model.runCleanup.requests.size
    val owner = Instances.loadClass(utils).kotlin
    val fn = owner.members.first { it.name == "cleanupCode" }
    val outcome = try {
      val result = runBlocking {
        fn.callSuspendBy(mapOf(fn.instanceParameter!! to owner.objectInstance, fn.parameters[1] to project, fn.parameters[2] to AnalysisScope(project),
                               fn.parameters[3] to profile, fn.parameters[4] to invocation))
      }
      when (result) {
        null -> "nothing to clean up on the backend (no file of the scope is in its project model) and no frontend action in the profile"
        is Error -> "failed: ${result.errorMessage}"
        else -> "done: ${result.javaClass.simpleName}"
      }
    } catch (e: Exception) {
      val cause = Instances.thrownBy(e)
      "stopped: ${cause.message ?: cause.javaClass.simpleName}"
    }
    val sent = model.runCleanup.requests.drop(sentBefore).filterIsInstance<RdCodeCleanupRequest>()
    return "Reformat and Cleanup of ${base.name} with profile '$profileId': $outcome" +
           sent.joinToString("") { "\n  sent to the backend: items ${it.items.map { i -> i.projectModelId }}, profile ${it.profileId}" }
  }

  private fun profilesPanel(project: Project): String {
    val lifetime = LifetimeDefinition()
    try {
      val owner = Instances.loadClass(utils)
      val create = owner.methods.first { it.name == "createCleanupProfilesEditor" }
      var panel: Any? = null
      SwingUtilities.invokeAndWait {
        panel = create.invoke(owner.kotlin.objectInstance, project, lifetime, false, { list: List<*>, _: String -> list.first() }, null, null)
      }
      repeat(20) { SwingUtilities.invokeAndWait {}; Thread.sleep(50) }
      val list = lists(panel as Container).firstOrNull() ?: return "panel without a profile list"
      val items = (0 until list.model.size).map { list.model.getElementAt(it) }
      val asked = Solution.of(project).codeCleanupModel.getProfiles.requests.size
      return "cleanup profile panel (${panel!!.javaClass.simpleName}): profiles ${items}, list ${if (list.isEnabled) "enabled" else "disabled"}, " +
             "selected ${list.selectedValue}; asked the backend for profiles $asked time(s)" +
             (if (!list.isEnabled) " - it did not answer, so the list keeps its loading entry" else "")
    } finally {
      lifetime.terminate()
    }
  }

  private fun lists(c: Container): List<JList<*>> =
    c.components.flatMap { if (it is JList<*>) listOf(it) else if (it is Container) lists(it) else emptyList() }
}
