// Stand-in host: the jobs that the loaded parts register, and how the host runs each kind.
package standin

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ToggleAction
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

  /** The day the host believes it is; a test may set another. */
  var today: () -> kotlinx.datetime.LocalDate = {
    val d = java.time.LocalDate.now()
    kotlinx.datetime.LocalDate(d.year, d.monthValue, d.dayOfMonth)
  }

  fun list(): List<Job> {
    Host.boot()
    val jobs = ArrayList<Job>()
    for (kind in kinds) for (reg in Host.extensions(kind.ep)) jobs += Job(kind.id(reg), reg.plugin) { p -> kind.run(p, reg) }
    for ((id, reg) in Host.actions) if (!reg.isGroup) jobs += Job("action:$id", reg.plugin) { p -> runAction(p, id) }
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
    return job.run(project)
  }

  fun dataContext(project: Project): DataContext = DataContext { if (it == CommonDataKeys.PROJECT.name) project else if (it == CommonDataKeys.VIRTUAL_FILE_ARRAY.name) BackendSolution.selection(project) else if (it == com.intellij.openapi.actionSystem.PlatformCoreDataKeys.FILE_EDITOR.name) OpenFileEditor.selected(project) else null }

  /** Updates the action as a toolbar would, then performs it if it is enabled. */
  fun runAction(project: Project, id: String): String {
    val action = ActionManager.getInstance().getAction(id) ?: error("no action $id")
    val presentation = action.templatePresentation.clone()
    val event = AnActionEvent(dataContext(project), presentation, "StandInLauncher")
    action.update(event)
    if (!presentation.isEnabledAndVisible) return "action $id is not available here"
    val shown = OpenFileEditor.shown(project)
    action.actionPerformed(event)
    val state = if (action is ToggleAction) ", selected=" + action.isSelected(event) else ""
    return "action $id performed$state" + OpenFileEditor.change(project, shown)
  }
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
