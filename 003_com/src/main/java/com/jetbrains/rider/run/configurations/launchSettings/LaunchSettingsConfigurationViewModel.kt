/*
 * Drives the editor form of a launchSettings.json-based run configuration: it loads the launch
 * profiles of the selected project and fills the form controls from the chosen profile and target
 * framework. Selecting a project fills the TFM list at once, then loads the launch settings in a
 * coroutine; back on the EDT it fills the profile and TFM selectors and calls bindProfileData. Any
 * later change of TFM or profile re-runs bindProfileData, which asks the profile's registered
 * command for run parameters and lets that command adjust control visibility. reset must run
 * before a project load finishes with no usable profiles, since that path reads
 * currentProfileName, which only reset assigns.
 */
package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.Platform
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rider.model.RdAncmHostingModel
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RdVersionInfo
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectsModel
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.projectView.hasSolution
import com.jetbrains.rider.projectView.solutionFile
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.controls.ControlBase
import com.jetbrains.rider.run.configurations.controls.EnvironmentVariablesViewer
import com.jetbrains.rider.run.configurations.controls.FlagEditor
import com.jetbrains.rider.run.configurations.controls.FlagEditorWithAction
import com.jetbrains.rider.run.configurations.controls.IisExpressCertificateIndicator
import com.jetbrains.rider.run.configurations.controls.InfoLabel
import com.jetbrains.rider.run.configurations.controls.LaunchProfile
import com.jetbrains.rider.run.configurations.controls.LaunchProfileSelector
import com.jetbrains.rider.run.configurations.controls.PathSelector
import com.jetbrains.rider.run.configurations.controls.ProgramParametersEditor
import com.jetbrains.rider.run.configurations.controls.ProjectSelector
import com.jetbrains.rider.run.configurations.controls.RunConfigurationViewModelBase
import com.jetbrains.rider.run.configurations.controls.StringSelector
import com.jetbrains.rider.run.configurations.controls.TextEditor
import com.jetbrains.rider.run.configurations.controls.ViewSeparator
import com.jetbrains.rider.run.configurations.controls.VisibilityMode
import com.jetbrains.rider.run.configurations.controls.bindTo
import com.jetbrains.rider.run.configurations.controls.runtimeSelection.RuntimeSelector
import com.jetbrains.rider.run.configurations.controls.startBrowser.BrowserSettings
import com.jetbrains.rider.run.configurations.controls.startBrowser.BrowserSettingsEditor
import com.jetbrains.rider.run.configurations.launchSettings.commands.LaunchSettingsCommandRegistry
import com.jetbrains.rider.run.configurations.launchSettings.roslyn.RoslynUtil
import com.jetbrains.rider.run.configurations.project.DotNetStartBrowserParameters
import com.jetbrains.rider.runtime.DotNetRuntimeType
import com.jetbrains.rider.web.iis.IisExpressEnvironmentService

import java.io.File
import java.nio.file.Paths

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.jetbrains.annotations.TestOnly

/**
 * The form controls are injected, not created here; when runnableProjectsModel is null, no project
 * binding is set up and reset applies no stored values.
 */
class LaunchSettingsConfigurationViewModel(
  val project: Project,
  private val type: LaunchSettingsConfigurationType,
  private val lifetime: Lifetime,
  messageBus: MessageBus,
  private val runnableProjectsModel: RunnableProjectsModel?,
  private val commandRegistry: LaunchSettingsCommandRegistry,

  private val infoLabel: InfoLabel,
  val projectSelector: ProjectSelector,
  val tfmSelector: StringSelector,
  val launchProfileSelector: LaunchProfileSelector,
  val exePathSelector: PathSelector,
  val programParametersEditor: ProgramParametersEditor,
  val workingDirectorySelector: PathSelector,
  val roslynTargetProjectSelector: ProjectSelector,
  val environmentVariablesViewer: EnvironmentVariablesViewer,
  val useExternalConsoleEditor: FlagEditor,
  val runtimeSelector: RuntimeSelector,
  val runtimeArgumentsEditor: ProgramParametersEditor,
  val separator: ViewSeparator,
  val applicationUrlEditor: TextEditor,
  val launchUrlEditor: TextEditor,
  val dotNetBrowserSettingsEditor: BrowserSettingsEditor,
  val iisExpressCertificateIndicator: IisExpressCertificateIndicator,
  val iisExpressHostingModelEditor: TextEditor,
  val generateApplicationConfigEditor: FlagEditorWithAction,
  val showIisExpressOutputEditor: FlagEditor,
  val sendDebugRequestEditor: FlagEditor,
  val additionalIisExpressArgumentsEditor: ProgramParametersEditor
) : RunConfigurationViewModelBase() {
  /**
   * Settings last loaded for the selected project; null until the first load. Read by
   * profileSequence and by the IIS URL and certificate lookups in bindProfileData.
   */
  private var launchSettings: LaunchSettingsJson.LaunchSettings? = null
  /**
   * Relative path shown in the info label when no launch settings file is found for the project;
   * it uses the current platform's separator.
   */
  private val defaultLaunchSettingsPath = "Properties${Platform.current().fileSeparator}launchSettings.json"
  /**
   * Assigned only by reset; used as the name of the placeholder profile when the loaded settings
   * have no profile with a registered command.
   */
  private lateinit var currentProfileName: String

  /**
   * Cleared at the start of reset and set once the projects model has delivered its list and the
   * stored values are applied.
   */
  @TestOnly
  var isLoaded = false

  /**
   * Every control starts hidden, collapsed and disabled; reset re-enables them once the project
   * list is known, and the visibility is set per profile by bindProfileData.
   */
  init {
    controls.forEach { it.visibilityMode.value = VisibilityMode.InvisibleCollapsed }

    disable()

    if (runnableProjectsModel != null) {
      // Each next() ends the previous lifetime, so picking another project cancels a load still in
      // flight, along with its EDT update.
      val reloadingLifetimes = SequentialLifetimes(lifetime)
      bindTo(projectSelector, runnableProjectsModel, lifetime, { p -> type.isApplicable(p.kind) }, null, { runnableProject ->
        launchProfileSelector.isLoading.set(true)

        // Outputs without a TFM contribute an empty string; the list is sorted, e.g. outputs
        // net8.0 and net6.0 give ["net6.0", "net8.0"].
        val listOfTfms = runnableProject
          .projectOutputs.asSequence()
          .map { projectOutput -> projectOutput.tfm?.presentableName ?: "" }
          .sorted().toList()
        setValues(tfmSelector, listOfTfms)

        // Carries the current modality into the coroutine so that its later switch to the EDT can
        // run while the settings dialog is open.
        reloadingLifetimes.next().launch(ModalityState.current().asContextElement()) {
          handleProjectSelectionSuspend(runnableProject)
        }
      })
    }

    // Each handler passes only the value that changed; the other argument of bindProfileData
    // defaults to the selector's current value.
    tfmSelector.string.advise(lifetime) { bindProfileData(tfm = it) }
    launchProfileSelector.profile.advise(lifetime) { bindProfileData(profile = it) }

    // .NET specific controls
    runtimeArgumentsEditor.isVisible.set(false)
    separator.isVisible.set(false)
    applicationUrlEditor.isVisible.set(false)
    launchUrlEditor.isVisible.set(false)

    // The browser editor stays hidden, and its launch-browser checkbox stays read-only because
    // that flag comes from the profile's launchBrowser.
    dotNetBrowserSettingsEditor.isVisible.set(false)
    dotNetBrowserSettingsEditor.isLaunchBrowserCheckBoxEditable.set(false)
  }

  /**
   * A new list is built on each access; init walks it to collapse every control.
   */
  override val controls: List<ControlBase> get() = listOf(
    projectSelector,
    tfmSelector,
    launchProfileSelector,

    infoLabel,
    exePathSelector,
    programParametersEditor,
    workingDirectorySelector,
    environmentVariablesViewer,
    useExternalConsoleEditor,
    runtimeSelector,
    runtimeArgumentsEditor,
    separator,
    applicationUrlEditor,
    launchUrlEditor,
    dotNetBrowserSettingsEditor,
    iisExpressCertificateIndicator,
    iisExpressHostingModelEditor,
    generateApplicationConfigEditor,
    showIisExpressOutputEditor,
    sendDebugRequestEditor,
    additionalIisExpressArgumentsEditor,
    roslynTargetProjectSelector
  )

  /**
   * Baseline visibility that bindProfileData restores before each command's customizeViewModel, so
   * controls shown for one profile's command do not stay visible after switching to a profile of
   * another command.
   */
  fun setDefaultControlVisibility() {
    useExternalConsoleEditor.isVisible.value = true
    runtimeSelector.isVisible.value = true
    runtimeArgumentsEditor.isVisible.value = false
    separator.isVisible.value = false
    applicationUrlEditor.isVisible.value = false
    launchUrlEditor.isVisible.value = false

    dotNetBrowserSettingsEditor.isVisible.value = false
    iisExpressCertificateIndicator.isVisible.value = false
    iisExpressHostingModelEditor.isVisible.value = false
    generateApplicationConfigEditor.isVisible.value = false
    showIisExpressOutputEditor.isVisible.value = false
    sendDebugRequestEditor.isVisible.value = false
    additionalIisExpressArgumentsEditor.isVisible.value = false
    roslynTargetProjectSelector.isVisible.value = false
  }

  /**
   * Recomputes every profile-derived control from the selected project, the TFM and the profile;
   * it runs on each TFM or profile change and at the end of a project load and of reset.
   */
  private fun bindProfileData(tfm: String? = tfmSelector.string.valueOrNull, profile: LaunchProfile? = launchProfileSelector.profile.valueOrNull) {

    val runnableProject = projectSelector.project.valueOrNull
    // The path is shown relative to the solution directory when possible, and as the absolute path
    // when no relative path exists; with no solution or no file the default path is shown.
    val launchSettingsFile = runnableProject?.let { LaunchSettingsJsonService.getLaunchSettingsFileForProject(it) }
    val relativePath = launchSettingsFile?.let {
      val solutionFile = if (project.hasSolution) project.solutionFile else null
      val rootDirectory = solutionFile?.parentFile
      rootDirectory?.let { dir -> FileUtil.getRelativePath(dir, launchSettingsFile)?.let { rel -> File(rel).path } ?: launchSettingsFile.path }
    } ?: defaultLaunchSettingsPath
    infoLabel.text.value = RiderRunBundle.message("profile.parameters.are.set.by.0", relativePath)
    infoLabel.actionText.value = RiderRunBundle.message("open.in.editor")
    // The link opens the file in an editor only if the local file system finds it; with no file
    // the action is null.
    infoLabel.action.value = launchSettingsFile?.let {
      {
        val virtualFile = LocalFileSystem.getInstance().findFileByIoFile(it)
        if (virtualFile != null) {
          FileEditorManager.getInstance(project).openFile(virtualFile, true)
        }
      }
    }

    val profileContent = profile?.content

    // Normalizes the TFM: an empty value takes the first listed TFM, a listed or empty value is
    // kept, and an unknown one becomes empty. E.g. "net7.0" against ["net6.0", "net8.0"] becomes
    // "".
    if (tfm.isNullOrEmpty() && tfmSelector.stringList.any())
      tfmSelector.string.set(tfmSelector.stringList.first())
    else if (tfm.isNullOrEmpty() || tfmSelector.stringList.contains(tfm))
      tfmSelector.string.set(tfm ?: "")
    else
      tfmSelector.string.set("")

    // The output lookup below uses the tfm argument as passed, not the normalized selector value.
    val projectOutputs = runnableProject?.projectOutputs ?: emptyList()

    // Find the project output matching the tfm, so we get the correct exe path and default arguments;
    // fall back to the first output if none matches
    val projectOutput = projectOutputs.firstOrNull { it.tfm?.presentableName == tfm } ?: projectOutputs.firstOrNull()

    val profileType = profile?.content?.commandName
    val commandExtension = profileType?.let { commandRegistry.getCommand(it) }
    // Run parameters come only from a registered command with profile content, project and output
    // all present; otherwise exe path, arguments, working directory and environment are cleared.
    val parameters =
      if (commandExtension != null
        && profileContent != null
        && runnableProject != null
        && projectOutput != null) {

        commandExtension.getRunParameters(
          profileContent,
          File(projectOutput.exePath),
          projectOutput.defaultArguments,
          runnableProject.projectFilePath,
          projectOutput.tfm)
      } else {
        null
      }

    exePathSelector.path.set(parameters?.executablePath ?: "")

    // IIS profiles take their URL from the command applied to the whole settings file; other
    // profiles use the profile's own applicationUrl.
    val applicationUrl = when (profileType) {
      "IISExpress", "IIS" -> launchSettings?.let { settings -> commandExtension?.getApplicationUrl(settings) }
      else -> profileContent?.applicationUrl
    }
    applicationUrlEditor.text.set(applicationUrl ?: "")
    launchUrlEditor.text.set(profileContent?.launchUrl ?: "")

    programParametersEditor.parametersString.set(parameters?.commandLineArgumentString ?: "")
    workingDirectorySelector.path.set(parameters?.workingDirectoryPath ?: "")

    setDefaultControlVisibility()

    // Let the command adjust the visibility of the controls
    commandExtension?.customizeViewModel(this)

    // Only filled when the command has made the Roslyn selector visible. The profile's target
    // project is resolved against the project file and matched by canonical path against the
    // model's projects, deduplicated by file path.
    if (roslynTargetProjectSelector.isVisible.value && runnableProjectsModel != null) {
      roslynTargetProjectSelector.projectList.clear()
      val targetProject = RoslynUtil.getFullTargetProjectFile(profile?.content?.targetProject, runnableProject?.projectFilePath)
      val targetProjectPath = targetProject?.canonicalPath
      val currentRunnableProject = runnableProjectsModel.projects.valueOrNull?.distinctBy { it.projectFilePath }
        ?.filter { Paths.get(it.projectFilePath).toString() == targetProjectPath }  // toString normalizes the path
        ?.singleOrNull()

      // With no matching project, or with more than one, singleOrNull yields null and an unnamed
      // placeholder project is selected instead.
      if (currentRunnableProject != null) {
        roslynTargetProjectSelector.projectList.add(currentRunnableProject)
        roslynTargetProjectSelector.project.set(currentRunnableProject)
      }
      else {
        roslynTargetProjectSelector.project.set(createUnloadedProject("", "", null))
      }
    }

    // Null environment values become empty strings, e.g. FOO=null is shown as FOO="".
    environmentVariablesViewer.envs.set(parameters?.environmentVariables?.entries?.map { it.key to (it.value ?: "") }?.toMap() ?: mapOf())

    // copy replaces only the first field, which reset fills from startAfterLaunch, with the
    // profile's launchBrowser (false when absent), and keeps the debugger and browser choices.
    dotNetBrowserSettingsEditor.settings.set(dotNetBrowserSettingsEditor.settings.value.copy(profileContent?.launchBrowser ?: false))

    // Do IisExpress specific UX updating from the launchSettings, if we have them.
    if (iisExpressCertificateIndicator.isVisible.value) {
      // Stays null when no settings are loaded, no profile is selected, or no main application URL
      // is found; 64-bit defaults to true when the profile omits it.
      iisExpressCertificateIndicator.applicationInfo.value = launchSettings?.let { settings ->
        profile ?: return@let null
        IisUtils.getIisExpressMainApplicationUrl(settings)?.let { url ->
          IisExpressEnvironmentService.IisExpressApplicationInfo(profileContent?.use64Bit ?: true, url)
        }
      }
    }

    if (iisExpressHostingModelEditor.isVisible.value) {
      val hostingModel = profile?.content?.ancmHostingModel
      iisExpressHostingModelEditor.text.value = when (hostingModel) {
        null -> "Default"
        RdAncmHostingModel.InProcess -> "In Process"
        RdAncmHostingModel.OutOfProcess -> "Out Of Process"
      }
    }
  }

  /**
   * Replaces the items and selects the first one; an empty list leaves the old selection as it is.
   * The enabled state is then recomputed from the new items.
   */
  private fun setValues(selector: StringSelector, values: List<String>) {
    val itemList = selector.stringList
    itemList.clear()
    itemList.addAll(values)
    if (values.any())
      selector.string.set(values.first())
    updateSelectorEnabled(selector)
  }

  /**
   * Keeps the previously selected profile when a profile of the same name is still present,
   * otherwise selects the first; an empty list leaves the selection unchanged.
   */
  private fun setValues(selector: LaunchProfileSelector, values: List<LaunchProfile>) {
    val profile = selector.profile.valueOrNull

    val profileList = selector.profileList
    profileList.clear()
    profileList.addAll(values)
    if (values.any()) {
      val newProfile = values.firstOrNull { it.name == profile?.name } ?: values.first()
      selector.profile.set(newProfile)
    }
  }

  /**
   * A list holding only an empty string is a project without a TFM, so [""] disables the selector
   * while ["net8.0"] enables it.
   */
  private fun updateSelectorEnabled(selector: StringSelector) {
    selector.isEnabled.value = selector.stringList.isNotEmpty() &&
                               (selector.stringList.size != 1 || selector.stringList[0].isNotEmpty())
  }

  private fun isCommandAvailable(profile: LaunchSettingsJson.Profile) =
    commandRegistry.getCommand(profile.commandName) != null

  /**
   * Profiles whose commandName has no registered command are dropped, so they never reach the
   * selector.
   */
  private fun profileSequence() =
    launchSettings?.profiles.orEmpty()
      .asSequence()
      .filter { isCommandAvailable(it.value) }
      .map { LaunchProfile(it.key, it.value) }

  /**
   * Loads the settings in the coroutine, then applies them on the EDT. The profile list is set
   * first, so the MSIX check reads the profile selected after the reload.
   */
  private suspend fun handleProjectSelectionSuspend(runnableProject: RunnableProject) {
    launchSettings = LaunchSettingsJsonService.getInstance(project).loadLaunchSettingsSuspend(runnableProject)

    // When no profile has a registered command, one placeholder profile named after the stored
    // profile keeps the selector non-empty.
    val profileList = profileSequence().sortedBy { it.name }.ifEmpty { sequenceOf(LaunchProfile(currentProfileName, LaunchSettingsJson.Profile.UNKNOWN)) }.toList()

    withContext(Dispatchers.EDT) {
      setValues(launchProfileSelector, profileList)
      var projectOutputSequence = runnableProject.projectOutputs.asSequence().map { it.tfm?.presentableName ?: "" }

      val profile = launchProfileSelector.profile.valueOrNull?.content?.commandName
      if (profile == "MsixPackage") {
        // MsixPackage profiles list only TFMs whose parsed platform is "windows"; TFMs that cannot
        // be parsed are dropped as well.
        val isValidTfm = projectOutputSequence.filter { NetTfmInfoUtil.tryReadTfm(it)?.platform == "windows" }
        projectOutputSequence = isValidTfm
      }
      val listOfTfms = projectOutputSequence.sorted().toList()

      setValues(tfmSelector, listOfTfms)
      bindProfileData()
    }
  }

  /**
   * Loads the stored configuration into the controls, but the values are applied only when the
   * projects model delivers its first list; adviseOnce ignores later updates.
   */
  fun reset(
    projectFilePath: String,
    profileName: String,
    projectTFM: String?,
    useExternalConsole: Boolean,
    runtime: DotNetRuntimeType?,
    runtimeOptions: String,
    dotNetStartBrowserParameters: DotNetStartBrowserParameters,
    generateApplicationConfig: Boolean,
    showIisExpressOutput: Boolean,
    sendDebugRequest: Boolean,
    additionalIisExpressArguments: String) {
    isLoaded = false
    currentProfileName = profileName
    // Temporary label with no action; bindProfileData replaces it once a project and profile are
    // bound.
    infoLabel.text.value = "Profile parameters are set by $defaultLaunchSettingsPath"
    infoLabel.actionText.value = null
    infoLabel.action.value = null

    runnableProjectsModel?.projects?.adviseOnce(lifetime) { projects ->
      val appropriateProjects = projects.filter { type.isApplicable(it.kind) }

      projectSelector.isEnabled.set(true)
      updateSelectorEnabled(tfmSelector)
      launchProfileSelector.isEnabled.set(true)
      environmentVariablesViewer.isEnabled.set(true)
      useExternalConsoleEditor.isEnabled.set(true)
      runtimeSelector.isEnabled.set(true)
      runtimeArgumentsEditor.isEnabled.set(true)
      dotNetBrowserSettingsEditor.isEnabled.set(true)
      iisExpressCertificateIndicator.isEnabled.set(true)
      generateApplicationConfigEditor.isEnabled.set(true)
      showIisExpressOutputEditor.isEnabled.set(true)
      sendDebugRequestEditor.isEnabled.set(true)
      additionalIisExpressArgumentsEditor.isEnabled.set(true)
      useExternalConsoleEditor.isSelected.set(useExternalConsole)

      runtimeSelector.runtime.set(runtime)
      runtimeArgumentsEditor.parametersString.set(runtimeOptions)

      generateApplicationConfigEditor.isSelected.set(generateApplicationConfig)
      showIisExpressOutputEditor.isSelected.set(showIisExpressOutput)
      sendDebugRequestEditor.isSelected.set(sendDebugRequest)
      additionalIisExpressArgumentsEditor.parametersString.set(additionalIisExpressArguments)
      dotNetBrowserSettingsEditor.settings.set(
        BrowserSettings(
          dotNetStartBrowserParameters.startAfterLaunch,
          dotNetStartBrowserParameters.withJavaScriptDebugger,
          dotNetStartBrowserParameters.browser
        )
      )

      // A single match is selected; several matches leave the selection unchanged. With no match,
      // a placeholder for the stored path is appended to the list and selected, so the
      // configuration still shows its project.
      if (projectFilePath.isNotEmpty()) {
        val applicableProject = appropriateProjects.filter { (it.projectFilePath == projectFilePath && LaunchSettingsConfigurationType.Utils.isTypeApplicable(it.kind)) }

        if (applicableProject.isNotEmpty()) {
          val runnableProject = applicableProject.singleOrNull()
          if (runnableProject != null)
            projectSelector.project.set(runnableProject)
        }
        else {
          val name = File(projectFilePath).name
          val unloadedProject = createUnloadedProject(name, projectFilePath, projectTFM)

          projectSelector.projectList.clear()
          projectSelector.projectList.addAll(appropriateProjects + unloadedProject)
          projectSelector.project.set(unloadedProject)
        }
      }
      else {
        val applicableProject = appropriateProjects.firstOrNull { (it.projectFilePath == projectFilePath && LaunchSettingsConfigurationType.Utils.isTypeApplicable(it.kind)) }
        if (applicableProject != null) {
          projectSelector.project.set(applicableProject)
          isLoaded = true
        }
      }

      // The stored TFM is bound first; selecting the stored profile then fires the profile
      // handler, which binds again with that profile. A stored name missing from the list is added
      // as an UNKNOWN profile.
      isLoaded = true
      bindProfileData(tfm = projectTFM)
      val projectProfile = launchProfileSelector.profileList.firstOrNull { it.name == profileName }
                           ?: LaunchProfile(profileName, LaunchSettingsJson.Profile.UNKNOWN).also { launchProfileSelector.profileList.add(it) }
      launchProfileSelector.profile.set(projectProfile)
    }
  }

  // Makes up a placeholder project for a project file that isn't loaded
  private fun createUnloadedProject(name: String, projectFilePath: String, projectTFM: String?): RunnableProject {
    // The placeholder has version 0.0.0, carries the stored TFM or "" in its framework id, and has
    // empty exe path and arguments, so bindProfileData finds no run parameters for it.
    val kind = RunnableProjectKinds.Unloaded
    val versionInfo = RdVersionInfo(0, 0, 0)
    val tfm = projectTFM ?: ""
    val projectOutput = ProjectOutput(
      RdTargetFrameworkId(versionInfo, "", tfm, false, false),
      "",
      emptyList(),
      "",
      "",
      null,
      emptyList()
    )
    val unloadedProject = RunnableProject(name, name, projectFilePath, kind, listOf(projectOutput), emptyList(), null, emptyList())
    return unloadedProject
  }
}
