// Stand-in host: the Reformat and Cleanup action, the cleanup settings page and the commit dialog's cleanup-profile link (not in the tree) as jobs, and the backend's cleanup engine, which answers as the run sets.
package standin

import com.intellij.analysis.AnalysisScope
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.JBPopupMenu
import com.intellij.openapi.vcs.VcsConfiguration
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.ui.components.labels.LinkLabel
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.CleanupProfileItem
import com.jetbrains.rider.model.CleanupProfileModel
import com.jetbrains.rider.model.Error
import com.jetbrains.rider.model.ProfileDescriptor
import com.jetbrains.rider.model.RdCodeCleanupRequest
import com.jetbrains.rider.model.Success
import com.jetbrains.rider.model.codeCleanupModel
import java.awt.Component
import java.awt.Container
import java.io.File
import javax.swing.JButton
import javax.swing.JList
import javax.swing.JMenuItem
import javax.swing.JTree
import kotlin.reflect.full.callSuspend
import kotlin.reflect.full.callSuspendBy
import kotlin.reflect.full.instanceParameter
import kotlinx.coroutines.runBlocking

/**
 * The backend lists the profiles of standin.cleanup.profiles=<id>[*]=<name>,... (`*` marks its default), describes profile <id> by the
 * steps of standin.cleanup.profile.<id>=<step>,-<step that is off>,..., and answers a cleanup with standin.cleanup.result=success or
 * error:<message>; unset, it does not answer. The action cleans up with profile standin.cleanup.profile=<id> (unset: the backend's
 * default). The backend's project model holds the files named by standin.projectModel.files=A.cs,...
 */
object CodeCleanupJobs {
  private const val utils = "com.jetbrains.rider.actions.impl.cleanup.RiderCodeCleanupUtils"
  private const val service = "com.jetbrains.rider.actions.impl.cleanup.BackendCodeCleanupService"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(utils) ?: return emptyList()
    return listOf(Job("codeCleanup:cleanupCode", plugin) { p -> cleanup(p) },
                  Job("codeCleanup:createCleanupProfilesEditor", plugin) { p -> profilesPanel(p) },
                  Job("codeCleanup:RiderCommitCleanupProfileOption", plugin) { p -> commitProfileLink(p) })
  }

  /** Sets the backend's answers that the run names. */
  fun serve(project: Project) {
    val model = Solution.of(project).codeCleanupModel
    System.getProperty("standin.cleanup.result")?.let { result ->
      model.runCleanup.set { _, _ ->
        when {
          result == "success" -> Success()
          result.startsWith("error:") -> Error(result.removePrefix("error:"))
          else -> throw IllegalArgumentException("standin.cleanup.result is success or error:<message>, not '$result'")
        }
      }
    }
    val profiles = System.getProperty("standin.cleanup.profiles")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return
    val descriptors = profiles.map { entry ->
      val key = entry.substringBefore('=').trim()
      val name = entry.substringAfter('=', key).trim()
      ProfileDescriptor(key.removeSuffix("*"), name, name.substringAfterLast(": "), null, "", "", key.endsWith("*"))
    }
    model.getProfiles.set { _, _ -> descriptors }
    model.getProfileDescription.set { _, id ->
      val profile = descriptors.firstOrNull { it.id == id } ?: throw IllegalArgumentException("no cleanup profile $id")
      val steps = System.getProperty("standin.cleanup.profile.$id").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
      CleanupProfileModel(profile.fullName, steps.map { CleanupProfileItem(it.removePrefix("-"), !it.startsWith("-")) })
    }
  }

  /** Waits until [done], for at most [millis]; answers whether it came. */
  fun pollUntil(millis: Long = 10_000, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + millis
    while (!done()) {
      if (System.currentTimeMillis() > deadline) return false
      Thread.sleep(20)
    }
    return true
  }

  /** What the backend was asked to clean up since [from]: its files by project model id, and the profile. */
  fun sent(project: Project, from: Int): String {
    val entities = WorkspaceModel.getInstance(project).currentSnapshot.entities(Instances.loadClass("com.jetbrains.rider.projectView.workspace.ProjectModelEntity").asSubclass(WorkspaceEntity::class.java)).toList()
    fun path(id: Int) = entities.firstOrNull { it.javaClass.getMethod("getId").invoke(it) == id }?.let { it.javaClass.getMethod("getName").invoke(it) } ?: "?"
    return Solution.of(project).codeCleanupModel.runCleanup.requests.drop(from).filterIsInstance<RdCodeCleanupRequest>().joinToString("") {
      "\n  sent to the backend: items ${it.items.map { i -> "${i.projectModelId} ${path(i.projectModelId)}" }}, profile '${it.profileId}'" +
      (if (it.customProfiles.isEmpty()) "" else ", custom profiles ${it.customProfiles}")
    }
  }

  private fun cleanup(project: Project): String {
    serve(project)
    BackendProjectModel.addFiles(project)
    val base = File(project.basePath!!)
    val backend = project.getService(Instances.loadClass(service))
    val profiles = try {
      runBlocking { backend::class.members.first { it.name == "getCodeCleanupProfiles" }.callSuspend(backend, false) as Array<*> }.filterIsInstance<ProfileDescriptor>()
    } catch (e: Exception) {
      return "the backend lists no cleanup profiles: ${Instances.thrownBy(e).message} (standin.cleanup.profiles sets them)"
    }
    val named = System.getProperty("standin.cleanup.profile")
    val chosen = (if (named != null) profiles.firstOrNull { it.id == named } else profiles.firstOrNull { it.isDefault } ?: profiles.firstOrNull())
                 ?: return "the backend has no cleanup profile ${named ?: ""}; it lists ${profiles.map { it.id }}"
    // the profile's frontend actions are the steps of the backend's description that the frontend registers
    val description = runCatching { Solution.of(project).codeCleanupModel.getProfileDescription.sync(chosen.id) }.getOrElse { CleanupProfileModel(chosen.fullName, emptyList()) }
    val compound = Instances.loadClass("com.jetbrains.rider.settings.codeCleanup.CompoundCleanupProfile")
      .getConstructor(Instances.loadClass("com.jetbrains.rider.settings.codeCleanup.CompoundCleanupProfile"), CleanupProfileModel::class.java)
      .newInstance(null, description)
    val profileClass = Instances.loadClass("com.jetbrains.rider.actions.impl.cleanup.RdInspectionProfile")
    val profile = profileClass.constructors.single().newInstance(chosen.id, chosen.fullName, compound)
    val invocation = Instances.loadClass("com.jetbrains.rider.actions.impl.cleanup.CleanupInvocationType").enumConstants.first { (it as Enum<*>).name == "Action" }
    val sentBefore = Solution.of(project).codeCleanupModel.runCleanup.requests.size
    val textsBefore = base.walkTopDown().filter { it.isFile && it.length() < 100_000 }.associateWith { it.readText() }
    val owner = Instances.loadClass(utils).kotlin
    val fn = owner.members.first { it.name == "cleanupCode" }
    val outcome = try {
      val result = runBlocking {
        fn.callSuspendBy(mapOf(fn.instanceParameter!! to owner.objectInstance, fn.parameters[1] to project, fn.parameters[2] to AnalysisScope(project),
                               fn.parameters[3] to profile, fn.parameters[4] to invocation))
      }
      when (result) {
        null -> "no result (no file of the scope is in the backend's project model)"
        is Error -> "failed: ${result.errorMessage}"
        else -> "done: ${result.javaClass.simpleName}"
      }
    } catch (e: Exception) {
      val cause = Instances.thrownBy(e)
      "stopped: ${cause.message ?: cause.javaClass.simpleName}"
    }
    FrontendBackend.onEdt { com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments() }
    val changed = textsBefore.filter { (file, text) -> file.readText() != text }.keys
    return "Reformat and Cleanup of ${base.name} with profile '${chosen.id}' (${chosen.fullName}), frontend steps ${description.items.filter { it.enabled }.map { it.id }}: $outcome" +
           sent(project, sentBefore) + changed.joinToString("") { "\n  changed on the frontend: ${it.relativeTo(base)}: ${it.readText().trim()}" }
  }

  private fun profilesPanel(project: Project): String {
    serve(project)
    val lifetime = LifetimeDefinition()
    val model = Solution.of(project).codeCleanupModel
    try {
      val owner = Instances.loadClass(utils)
      val create = owner.methods.first { it.name == "createCleanupProfilesEditor" }
      // the caller's chooser: the profile named, else the backend's default
      val chooser = { list: List<ProfileDescriptor>, name: String -> list.firstOrNull { it.fullName == name } ?: list.firstOrNull { it.isDefault } ?: list.first() }
      val panel = FrontendBackend.onEdt { create.invoke(owner.kotlin.objectInstance, project, lifetime, false, chooser, null, null) as Container }
      val list = find<JList<*>>(panel).firstOrNull() ?: return "panel without a profile list"
      val tree = find<JTree>(panel).first()
      val answered = { list.isEnabled || (model.getProfiles.handler == null && model.getProfiles.requests.isNotEmpty()) }
      pollUntil(done = answered)
      pollUntil(2_000) { tree.model.root.toString() != "EMPTY_TREE" || model.getProfileDescription.handler == null }
      fun shown() = FrontendBackend.onEdt {
        "profiles ${(0 until list.model.size).map { list.model.getElementAt(it) }}, list ${if (list.isEnabled) "enabled" else "disabled"}, selected ${list.selectedValue}" +
        (tree.model.root.takeIf { it.toString() != "EMPTY_TREE" }?.let { root -> ", its steps ${(0 until tree.model.getChildCount(root)).map { tree.model.getChild(root, it) }}" } ?: "")
      }
      val first = shown()
      if (!list.isEnabled) return "cleanup profile panel: $first - the backend did not answer (standin.cleanup.profiles sets its profiles), so the list keeps its loading entry"
      // the profile editor (the settings page) opens on the selected profile; standin.settings.choose is the user's pick there
      val listModel = list.model
      FrontendBackend.onEdt { find<JButton>(panel).first { it.text == "Edit" }.doClick() }
      pollUntil { list.model !== listModel }
      pollUntil(2_000) { tree.model.root.toString() == list.selectedValue?.toString() || model.getProfileDescription.handler == null }
      return "cleanup profile panel: $first\nafter the profile editor" +
             (System.getProperty("standin.settings.choose")?.let { " (the user picked '$it')" } ?: "") + ": ${shown()}"
    } finally {
      lifetime.terminate()
    }
  }

  /** The commit dialog shows the cleanup option with its profile link; the user clicks the link and picks standin.commit.profile (a profile's name; unset: the first not checked). */
  private fun commitProfileLink(project: Project): String {
    serve(project)
    val options = Instances.loadClass("com.jetbrains.rider.actions.impl.cleanup.RiderCleanupOptions").getConstructor(Project::class.java).newInstance(project)
    val optionClass = Instances.loadClass("com.jetbrains.rider.actions.impl.RiderCommitCleanupProfileOption")
    val option = optionClass.getConstructor(Project::class.java, VcsConfiguration::class.java, options.javaClass).newInstance(project, VcsConfiguration.getInstance(project), options)
    val component = FrontendBackend.onEdt { (optionClass.getMethod("build", Instances.loadClass("com.intellij.openapi.vcs.checkin.CheckinHandler")).invoke(option, null) as RefreshableOnComponent).getComponent() }
    val link = find<LinkLabel<*>>(component).firstOrNull() ?: return "the cleanup option has no profile link"
    val initial = link.text
    pollUntil(3_000) { link.text != initial }
    val before = link.text
    val menuBefore = JBPopupMenu.shown
    FrontendBackend.onEdt { link.doClick() }
    if (!pollUntil(3_000) { JBPopupMenu.shown !== menuBefore }) return "link '$before' clicked: no profile menu (the backend lists no profiles; standin.cleanup.profiles sets them)"
    val items = JBPopupMenu.shown!!.components.filterIsInstance<JMenuItem>()
    val menu = items.joinToString { it.text + if (it.icon === AllIcons.Actions.Checked) " (checked)" else "" }
    val named = System.getProperty("standin.commit.profile")
    val item = (if (named != null) items.firstOrNull { it.text == named } else items.firstOrNull { it.icon !== AllIcons.Actions.Checked })
               ?: return "link '$before' clicked, menu: $menu; no profile '${named ?: "not checked"}' to pick"
    FrontendBackend.onEdt { item.doClick() }
    pollUntil(3_000) { link.text != before }
    return "commit option with profile link '$before' clicked, menu: $menu\npicked '${item.text}': link now '${link.text}', " +
           "commit profile stored: ${PropertiesComponent.getInstance(project).getValue("rider.commit.cleanup.profile")}"
  }

  private inline fun <reified T> find(c: Component): List<T> = tree(c).filterIsInstance<T>()

  private fun tree(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components.orEmpty().flatMap { tree(it) })
}
