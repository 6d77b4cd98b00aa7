// Stand-in host: the jobs that the loaded parts register, and how the host runs each kind.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.ActionUpdaterInterceptor
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.AnActionResult
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.AnActionListener
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.actionSystem.impl.PresentationFactory
import com.intellij.openapi.actionSystem.impl.SkipOperation
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import java.awt.Component
import java.awt.Container
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import javax.swing.AbstractButton
import javax.swing.JLabel
import kotlinx.coroutines.runBlocking
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider

/** A kind of registration that the host runs as a job: the extension point it reads and what the host does with an extension. */
abstract class JobKind(val ep: String, val prefix: String) {
  open fun id(reg: Registration): String = prefix + ":" + (reg.attributes["id"] ?: reg.implementation!!.substringAfterLast('.'))
  abstract fun run(project: Project, reg: Registration): String
}

class Job(val id: String, val plugin: String, val run: (Project) -> String)

object Jobs {
  /** The kinds of registration the host runs; each part's stand-in adds its own. */
  val kinds: MutableList<JobKind> = mutableListOf(
    FeedbackSurveyJob,
    WhatsNewJob,
    AttachDebuggerJob,
    NativeDebugSessionJob,
    ToolWindowJob,
    StatusBarWidgetJob,
    ProjectConfigurableJob,
    ApplicationConfigurableJob,
    UsageCollectorJob,
    RunConfigurationTypeJob,
    RunConfigurationProducerJob,
    ProtocolIconConverterJob,
    RawTypedHandlerJob,
    ActionUpdaterInterceptorJob,
    SettingsControllerJob,
    QuickDocJob,
    FileTypeJob,
    SearchEverywhereContributorJob,
    ProgramRunnerJob,
    AppStarterJob,
    AppExtListenerJob,
    FileEditorModelHandlerJob,
    ViewBinderJob,
    SpellCheckerQuickFixFactoryJob,
    SolutionListenerJob,
    StartupActivityJob,
    CheckinHandlerJob,
    PatchCommandLineJob,
    CppJobs.LaunchProfileJob,
    CppJobs.DebugProcessExtensionJob,
    CppJobs.EvaluationDecoratorJob,
    BeforeRunStartupTaskJob,
    LaunchProfileJob,
    FileEditorProviderJob,
    FindInFilesJob,
  )

  /** The day it is on this machine. */
  val today: () -> kotlinx.datetime.LocalDate = {
    val d = java.time.LocalDate.now()
    kotlinx.datetime.LocalDate(d.year, d.monthValue, d.dayOfMonth)
  }

  fun list(): List<Job> {
    PreloadServices.start()
    val jobs = ArrayList<Job>()
    for (kind in kinds) for (reg in Host.extensions(kind.ep)) if (reg.plugin != Host.PLATFORM) jobs += Job(kind.id(reg), reg.plugin) { p -> kind.run(p, reg) }
    for ((id, reg) in Host.actions) if (!reg.isGroup && reg.plugin != Host.PLATFORM) jobs += Job("action:$id", reg.plugin) { p -> if (ExecutionListenerJobs.inSessionToolbar(reg)) ExecutionListenerJobs.runToolbarAction(p, id) else if (id == UnattendedHostJob.ACTION) UnattendedHostJob.run(p) else if (id == AppExtListenerJob.RECOVERY_ACTION) AppExtListenerJob.recover(p) else if (id == DevicePicker.ACTION) DevicePicker.run(p) else runAction(p, id) }
    jobs += ListenerJobs.jobs()
    jobs += WireTypeJobs.jobs()
    jobs += BackendUiJobs.jobs()
    jobs += FoldingJobs.jobs()
    jobs += EditorActionJobs.jobs()
    jobs += ShowUsagesJobs.jobs()
    jobs += GlobalsJobs.jobs()
    jobs += DemoTabJobs.jobs()
    jobs += StateJobs.jobs()
    jobs += BreakpointListenerJobs.jobs()
    jobs += ProcessJobs.jobs()
    jobs += SelectInJob.jobs()
    jobs += WizardStepJob.jobs()
    jobs += NewSolutionJob.jobs()
    jobs += SolutionWideErrorsJob.jobs()
    jobs += UnitTestTreeJob.jobs()
    jobs += AttachProfileJob.jobs()
    jobs += UtilityJob.jobs()
    jobs += DpaBackendJobs.jobs()
    jobs += ExecutionListenerJobs.jobs()
    jobs += CppJobs.jobs()
    jobs += PreloadServices.jobs()
    jobs += SearchEverywherePopup.jobs()
    jobs += GotoFileJobs.jobs()
    jobs += XcAssetsSyncJob.jobs()
    jobs += CodeCleanupJobs.jobs()
    jobs += DebugWorkerJob.jobs()
    jobs += HotReloadSessionJob.jobs()
    jobs += DebuggerViewJobs.jobs()
    jobs += MixedModeJob.jobs()
    jobs += EnvironmentSetupJobs.jobs()
    jobs += AltEnterMenuJob.jobs()
    jobs += SshAttachJob.jobs()
    jobs += BrowserRefreshJob.jobs()
    jobs += JitDebuggerJob.jobs()
    jobs += NewSolutionFinishJob.jobs()
    jobs += SearchEverywhereListenerJob.jobs()
    jobs += IisRunProfileJobs.jobs()
    return jobs
  }

  fun run(project: Project, id: String): String {
    val job = list().firstOrNull { it.id == id } ?: error("no job '$id'; run with no job to list them")
    registeredClass(job)?.let { name ->
      runCatching { Class.forName(name, true, Host::class.java.classLoader) }.exceptionOrNull()?.let { e ->
        val why = generateSequence(e) { it.cause }.last()
        throw IllegalStateException("$name of ${job.plugin} cannot be created: ${why::class.java.name}: ${why.message}", e)
      }
    }
    val logged = com.intellij.internal.statistic.eventLog.EventLogGroup.everything.size
    return job.run(project) + com.intellij.internal.statistic.eventLog.EventLogGroup.everything.drop(logged).joinToString("") { "\nstatistics logged: $it" }
  }

  /** The class a job is named after, when its part registers one of that name (an extension, a listener or a service): the host creates it. */
  private fun registeredClass(job: Job): String? {
    val name = job.id.substringAfter(':')
    val classes = Host.extensions.filter { it.plugin == job.plugin }.mapNotNull { it.implementation } +
                  (Host.applicationListeners + Host.projectListeners).filter { it.plugin == job.plugin }.map { it.listenerClass } +
                  (Host.applicationServices + Host.projectServices).filter { it.plugin == job.plugin }.map { it.implementation }
    return classes.firstOrNull { it.substringAfterLast('.').substringAfterLast('$') == name }
  }

  private val editors = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Project, Any>())

  /** The editor the user works in: the folder's first text file by path, opened once; null when the folder has none. */
  fun editor(project: Project): Editor? = editors.getOrPut(project) {
    FrontendBackend.firstTextFile(project)?.let { LocalFileSystem.getInstance().findFileByIoFile(it) }?.let { file ->
      FrontendBackend.onEdt { EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file) }
    } ?: Unit
  } as? Editor

  /** The project model's entities for the selected files, when it holds any. */
  private fun projectModelEntities(project: Project): List<WorkspaceEntity>? {
    val urls = BackendSolution.selection(project)?.map { it.url } ?: return null
    return WorkspaceModel.getInstance(project).currentSnapshot.entities(WorkspaceEntity::class.java)
      .filter { e -> e.javaClass.simpleName == "ProjectModelEntity" && (e.javaClass.getMethod("getUrl").invoke(e) as VirtualFileUrl?)?.url in urls }
      .toList().ifEmpty { null }
  }

  /** What the platform gives an action invoked in the folder's editor: the project, the editor, its file, the selection of standin.selection. */
  fun dataContext(project: Project): DataContext = DataContext {
    when (it) {
      CommonDataKeys.PROJECT.name -> project
      CommonDataKeys.EDITOR.name -> editor(project)
      CommonDataKeys.VIRTUAL_FILE.name -> editor(project)?.virtualFile
      CommonDataKeys.VIRTUAL_FILE_ARRAY.name -> BackendSolution.selection(project) ?: editor(project)?.virtualFile?.let { f -> arrayOf(f) }
      PlatformCoreDataKeys.FILE_EDITOR.name -> OpenFileEditor.selected(project)
      "rider.projectModelEntities" -> projectModelEntities(project)
      else -> null
    }
  }

  /** Runs [last] behind each interceptor in turn, the first registered outermost, as the platform's updater does. */
  private suspend fun <R> intercepted(call: suspend (ActionUpdaterInterceptor, suspend () -> R) -> R, last: suspend () -> R): R =
    ActionUpdaterInterceptor.EP_NAME.extensionList.foldRight(last) { i, next -> { call(i, next) } }()

  /**
   * Updates the action as the platform updates a toolbar's: the toolbar's group is expanded and each action updated through the
   * registered interceptors; an action an interceptor skips stays as its template. The presentation the update left, or why it failed.
   */
  fun update(action: AnAction, context: DataContext, place: String): Result<Presentation> {
    val session = SuspendingUpdateSession(context, place)
    val factory = PresentationFactory()
    val group = DefaultActionGroup(action)
    return runCatching {
      runBlocking { intercepted<List<AnAction>?>({ i, next -> i.expandActionGroup(group, context, place, ActionUiKind.TOOLBAR, factory, session, next) }) {
        group.getChildren(null).filter { a ->
          val event = AnActionEvent(context, factory.getPresentation(a), place).also { it.updateSession = session; it.uiKind = ActionUiKind.TOOLBAR }
          try { intercepted<Boolean?>({ i, next -> i.updateAction(a, event, next) }) { a.update(event); true } } catch (_: SkipOperation) { }
          event.presentation.isVisible
        }
      } }
      factory.getPresentation(action)
    }
  }

  /**
   * Updates the action in the folder's editor as a toolbar would, then performs it if it is enabled, telling the action listeners.
   * An action with its own component has it made and is pressed through it.
   */
  fun runAction(project: Project, id: String): String {
    val action = ActionManager.getInstance().getAction(id) ?: error("no action $id")
    val context = dataContext(project)
    val place = ActionPlaces.MAIN_TOOLBAR
    val presentation = update(action, context, place).getOrElse { return "action $id is not available here: its update failed (${it.message})" }
    // An action makes its own component, or its presentation names what makes it.
    val maker = action as? CustomComponentAction ?: presentation.getClientProperty(ActionUtil.COMPONENT_PROVIDER)
    if (maker != null && presentation.isVisible) return press(maker, id, presentation, place)
    if (!presentation.isEnabledAndVisible) return "action $id is not available here"
    val event = AnActionEvent(context, presentation, place)
    val shown = OpenFileEditor.shown(project)
    val projects = ProjectModelJobs.openProjects()
    ActionUtil.performDumbAwareWithCallbacks(action, event) { action.actionPerformed(event) }
    val state = if (action is ToggleAction) ", selected=" + action.isSelected(event) else ""
    val text = update(action, context, place).getOrNull()?.text?.takeIf { it != presentation.text }?.let { ", shown as '${presentation.text}', now '$it'" } ?: ""
    return "action $id performed$state$text" + OpenFileEditor.change(project, shown) + ProjectModelJobs.after(project, id, projects)
  }

  /** Makes the action's component, prints its labels, then presses it with the mouse (on its last part in tree order that listens to the mouse, else on itself) and tells what came of it. */
  private fun press(maker: CustomComponentAction, id: String, presentation: Presentation, place: String): String = FrontendBackend.onEdt {
    val component = maker.createCustomComponent(presentation, place)
    maker.updateCustomComponent(component, presentation)
    component.size = component.preferredSize
    val parts = tree(component)
    parts.forEach { it.doLayout() }
    // A button that shows no text is labelled by its tooltip.
    fun labels() = parts.mapNotNull { c -> ((c as? JLabel)?.text ?: (c as? AbstractButton)?.let { b -> b.text?.ifBlank { null } ?: b.toolTipText })?.takeIf { it.isNotBlank() } }
    val before = labels()
    val performed = ArrayList<String>()
    val connection = ApplicationManager.getApplication().messageBus.connect()
    connection.subscribe(AnActionListener.TOPIC, object : AnActionListener {
      override fun afterActionPerformed(action: AnAction, event: AnActionEvent, result: AnActionResult) {
        performed += (ActionManager.getInstance().getId(action) ?: action.javaClass.simpleName) + if (result.isPerformed) "" else " (failed: ${result.failureCause?.message})"
      }
    })
    val target = parts.lastOrNull { it.mouseListeners.isNotEmpty() } ?: component
    val (x, y) = target.width / 2 to target.height / 2
    try {
      for (type in listOf(MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
        target.dispatchEvent(MouseEvent(target, type, System.currentTimeMillis(), if (type == MouseEvent.MOUSE_ENTERED) 0 else InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1))
      }
    } finally { connection.disconnect() }
    val after = labels()
    "action $id shown as ${component.javaClass.simpleName} in $place, labels: ${before.joinToString(" | ").ifEmpty { "none" }}\n" +
    "pressed ${target.javaClass.simpleName}: " + (if (performed.isEmpty()) "no action performed" else "performed " + performed.joinToString()) +
    (if (after != before) "\nlabels now: ${after.joinToString(" | ")}" else "")
  }

  /** The component and all below it, parents first. */
  private fun tree(c: Component): List<Component> = listOf(c) + ((c as? Container)?.components.orEmpty().flatMap { tree(it) })
}

object FeedbackSurveyJob : JobKind(FeedbackSurvey.EP_NAME.name, "feedbackSurvey") {
  override fun run(project: Project, reg: Registration): String {
    val survey = ExtensionInstances.instance(reg) as FeedbackSurvey
    val type = survey.feedbackSurveyType
    val today = Jobs.today()
    if (!type.isSuitableToShow(project, today)) {
      return "survey ${type.config.surveyId} not offered on $today (last day ${type.config.lastDayOfFeedbackCollection})"
    }
    type.showNotification(project)
    return "survey ${type.config.surveyId} offered"
  }
}

object WhatsNewJob : JobKind(WhatsNewInVisionContentProvider.EP_NAME.name, "whatsNew") {
  override fun run(project: Project, reg: Registration): String {
    val source = (ExtensionInstances.instance(reg) as WhatsNewInVisionContentProvider).getResource()
    if (!source.isAvailable()) return "no What's New content"
    return source.getContent()
  }
}
