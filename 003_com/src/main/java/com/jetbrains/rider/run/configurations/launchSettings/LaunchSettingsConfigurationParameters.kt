/*
 * Holds the settings of a run configuration that starts a project through a named profile from its
 * launch settings file. It saves them to and loads them from XML, checks them against the loaded
 * solution, and works out which browser URL to open after the process starts. A profile is found
 * by locating the settings file from projectFilePath through LaunchSettingsJsonService, then
 * looking up profileName. The profile's commandName picks a command from
 * LaunchSettingsCommandRegistry, which supplies the run parameters, working directory and
 * application URL. A shared AtomicBoolean lets callers hold back the browser start:
 * prohibitBrowserTemporary sets it, the returned Closeable clears it, and getStartBrowserSettings
 * returns null while it is set.
 */
package com.jetbrains.rider.run.configurations.launchSettings

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.StartBrowserSettings
import com.intellij.ide.browsers.actions.findUsingBrowser
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.io.toNioPathOrNull
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.util.application
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.messages.MessageBus
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.workspace.getProjectModelEntities
import com.jetbrains.rider.projectView.workspace.isUnloadedProject
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.FileSystemItemKind
import com.jetbrains.rider.run.configurations.FileSystemItemKindCache
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.project.DotNetStartBrowserParameters
import com.jetbrains.rider.run.configurations.launchSettings.commands.LaunchSettingsCommandRegistry
import com.jetbrains.rider.run.configurations.validateCustomRuntime
import com.jetbrains.rider.run.configurations.validateMonoRuntime
import com.jetbrains.rider.run.environment.ExecutableParameterProcessor
import com.jetbrains.rider.run.environment.ExecutableRunParameters
import com.jetbrains.rider.run.environment.ProjectProcessOptions
import com.jetbrains.rider.run.environment.StringProcessingParameters
import com.jetbrains.rider.run.getScope
import com.jetbrains.rider.runtime.DotNetRuntimeType
import com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost
import com.jetbrains.rider.runtime.mono.MonoRuntimeType

import java.io.Closeable
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jdom.Element
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.TestOnly

class LaunchSettingsConfigurationParameters @JvmOverloads constructor (val project: Project,
                                                                       internal val parameterProcessor: ExecutableParameterProcessor,
                                                                       private val messageBus: MessageBus,
                                                                       var projectFilePath: String,
                                                                       var profileName: String,
                                                                       var projectTFM: String?,
                                                                       var useExternalConsole: Boolean,
                                                                       var runtimeArguments: String,
                                                                       var startBrowserParameters: DotNetStartBrowserParameters,
                                                                       var generateApplicationHostConfig: Boolean,
                                                                       var showIisExpressOutput: Boolean,
                                                                       var sendDebugRequest: Boolean,
                                                                       var additionalIisExpressArguments: String, var runtimeType: DotNetRuntimeType? = null) : UserDataHolderBase() {

  /**
   * The messages are looked up once from RiderRunBundle; validate throws them as
   * RuntimeConfigurationError texts.
   */
  companion object {
    @Nls
    private val LAUNCH_PROFILE_NOT_SPECIFIED = RiderRunBundle.message("launch.profile.is.not.specified")
    @Nls
    private val PROJECT_NOT_SPECIFIED = RiderRunBundle.message("dialog.message.not.specified.project.error")
    @Nls
    private val SOLUTION_IS_LOADING = RiderRunBundle.message("solution.is.loading.please.wait")
    @Nls
    private val PROFILE_NOT_FOUND = RiderRunBundle.message("selected.profile.not.found")
    @Nls
    private val PROJECT_UNLOADED = RiderRunBundle.message("selected.project.is.unloaded")
    @Nls
    private val PROJECT_NOT_FOUND = RiderRunBundle.message("selected.project.not.found")
    @Nls
    private val TARGET_FRAMEWORK_NOT_SPECIFIED = RiderRunBundle.message("dialog.message.target.framework.is.not.specified")
    @Nls
    private val COMMAND_NOT_SUPPORTED = RiderRunBundle.message("dialog.message.command.not.supported")
    @Nls
    private val BLAZOR_SYSTEM_BROWSER_NOT_SUPPORTED = RiderRunBundle.message("dialog.message.blazor.default.system.browser.not.supported")

    /**
     * These keys name the XML fields used by readExternal and writeExternal. If one is renamed,
     * configurations that were already saved read that field back as its default. Only
     * LAUNCH_PROFILE_NAME can be used outside this class.
     */
    private const val LAUNCH_PROFILE_PROJECT_FILE_PATH = "LAUNCH_PROFILE_PROJECT_FILE_PATH"
    private const val PROJECT_TFM = "LAUNCH_PROFILE_TFM"
    const val LAUNCH_PROFILE_NAME = "LAUNCH_PROFILE_NAME"
    private const val USE_EXTERNAL_CONSOLE = "USE_EXTERNAL_CONSOLE"
    private const val USE_MONO = "USE_MONO"
    private const val RUNTIME_ARGUMENTS = "RUNTIME_ARGUMENTS"
    private const val GENERATE_APPLICATIONHOST_CONFIG = "GENERATE_APPLICATIONHOST_CONFIG"
    private const val SHOW_IIS_EXPRESS_OUTPUT = "SHOW_IIS_EXPRESS_OUTPUT"
    private const val SEND_DEBUG_REQUEST = "SEND_DEBUG_REQUEST"
    private const val ADDITIONAL_IIS_EXPRESS_ARGUMENTS = "ADDITIONAL_IIS_EXPRESS_ARGUMENTS"
    private const val RUNTIME_TYPE = "RUNTIME_TYPE"

    /**
     * Returns null when the profile cannot be found. If the profile's command is registered and
     * the settings file loads, the command's application URL is used. If the command returns null,
     * or there is no command, profile.applicationUrl is used instead.
     */
    private fun resolveProfileAndUrl(parameters: LaunchSettingsConfigurationParameters): Pair<LaunchSettingsJson.Profile, String?>? {
      val profile = parameters.getLaunchSettingsProfile() ?: return null
      val commandRegistry = LaunchSettingsCommandRegistry.getInstance(parameters.project)
      val command = commandRegistry.getCommand(profile.commandName)
      val applicationUrl =
        if (command != null) {
          val launchSettings = parameters.getLaunchSettings()
          launchSettings?.let { command.getApplicationUrl(it) } ?: profile.applicationUrl
        }
        else {
          profile.applicationUrl
        }
      return Pair(profile, applicationUrl)
    }

    private fun isAbsoluteUrl(s: String): Boolean {
      return try {
        URI(s).isAbsolute()
      }
      catch (e: URISyntaxException) {
        false
      }
    }

    private fun combineUrl(s: String?, s1: String?): String? =
      if (s.isNullOrEmpty() || s1?.let { isAbsoluteUrl(it) } == true)
        s1
      else
        if (s1.isNullOrEmpty())
          s
        else
          "$s/$s1"

    /**
     * Undoes prohibitBrowserTemporary. The assert only fires when assertions are enabled;
     * otherwise closing twice just leaves the flag false.
     */
    private fun releaseBrowserProhibition(parameters: LaunchSettingsConfigurationParameters) {
      val isChanged = parameters.browserWillBeStartedSomewhereElse.compareAndSet(true, false)
      assert(isChanged)
    }

    /**
     * The browser is started only for profiles that are a RunConfiguration.
     * CoroutineStart.UNDISPATCHED runs runStartBrowserAction on the calling thread until its first
     * suspension, and the rest continues in the project's coroutine scope.
     */
    private fun handleProcessStarted(parameters: LaunchSettingsConfigurationParameters, environment: ExecutionEnvironment,
                                     runProfile: RunProfile,
                                     processHandler: ProcessHandler) {
      if (runProfile is RunConfiguration){
        parameters.project.getScope().launch(start = CoroutineStart.UNDISPATCHED){
          runStartBrowserAction(parameters, environment, runProfile, processHandler)
        }
      }
    }

    /**
     * Keys for the map passed to processStrings; getStartBrowserSettings reads the expanded values
     * back under the same keys.
     */
    private const val APPLICATION_URL = "APPLICATION_URL"
    private const val LAUNCH_URL = "LAUNCH_URL"
  }

  @TestOnly
  var iisExpressExecutableOverride: String? = null
  @TestOnly
  var iisExpressEnvOverride: Map<String, String>? = null

  /**
   * A view built on runtimeType. Setting it to true switches to Mono. Setting it to false clears
   * runtimeType only when it is Mono, so any other runtime type is kept.
   */
  @Deprecated("Compare runtimeType with MonoRuntimeType instead")
  var useMonoRuntime: Boolean
    get() {
      return runtimeType == MonoRuntimeType
    }
    set(value) {
      if (value)
        runtimeType = MonoRuntimeType
      else if (runtimeType == MonoRuntimeType)
        runtimeType = null
    }

  /**
   * Read access is asserted, so callers must already hold a read lock. Returns null when no
   * settings file is found for the project path.
   */
  suspend fun getLaunchSettingsSuspend(): LaunchSettingsJson.LaunchSettings? {
    application.assertReadAccessAllowed()
    val launchProfilesFile = LaunchSettingsJsonService.getLaunchSettingsFileForProject(File(projectFilePath))

    return launchProfilesFile?.let {
      LaunchSettingsJsonService.getInstance(project).loadLaunchSettingsSuspend(it)
    }
  }

  /**
   * Returns null when the file is missing or has no profile with exactly the name in profileName.
   */
  suspend fun getLaunchSettingsProfileSuspend(): LaunchSettingsJson.Profile? {
    val launchSettings = getLaunchSettingsSuspend()
    val profiles = launchSettings?.profiles ?: emptyMap()
    return profiles[profileName]
  }

  /**
   * The blocking form of getLaunchSettingsSuspend, which needs a background thread; validate and
   * resolveProfileAndUrl depend on it.
   */
  @RequiresBackgroundThread
  fun getLaunchSettings(): LaunchSettingsJson.LaunchSettings? {
    application.assertReadAccessAllowed()
    val launchProfilesFile = LaunchSettingsJsonService.getLaunchSettingsFileForProject(File(projectFilePath))

    return launchProfilesFile?.let {
      LaunchSettingsJsonService.getInstance(project).loadLaunchSettings(it)
    }
  }

  @RequiresBackgroundThread
  fun getLaunchSettingsProfile(): LaunchSettingsJson.Profile? {
    val launchSettings = getLaunchSettings()
    val profiles = launchSettings?.profiles ?: emptyMap()
    return profiles[profileName]
  }

  /**
   * Checks whether any workspace entity for the project path is unloaded. validate uses this only
   * to choose between the "unloaded" and "not found" messages.
   */
  private fun isProjectUnloaded(): Boolean {
    val path : Path = Path.of(projectFilePath)
    return WorkspaceModel.getInstance(project).getProjectModelEntities(path, project).any { it.isUnloadedProject() }
  }

  /**
   * Returns null when no command is registered under the profile's commandName. Otherwise
   * validateProfile runs first, and any exception it throws passes to the caller before run
   * parameters are built.
   */
  fun getRunParameters(profile: LaunchSettingsJson.Profile,
                       executable: File?,
                       defaultArguments: List<String>,
                       projectFilePath: String,
                       tfm: RdTargetFrameworkId?): ExecutableRunParameters? {
    val command = LaunchSettingsCommandRegistry.getInstance(project).getCommand(profile.commandName)
    if (command != null) {
      command.validateProfile(profile, projectFilePath, tfm)
      return command.getRunParameters(profile, executable, defaultArguments, projectFilePath, tfm)
    }
    else {
      return null
    }
  }

  /**
   * Each check throws RuntimeConfigurationError on the first failure, so the order of the checks
   * decides which message the user sees. The solution must be loaded and the runnable projects
   * known before anything else is checked.
   */
  fun validate(solution: Solution, riderDotNetActiveRuntimeHost: RiderDotNetActiveRuntimeHost) {
    if (!solution.isLoaded.hasTrueValue) throw RuntimeConfigurationError(SOLUTION_IS_LOADING)
    val projects = solution.runnableProjectsModel.projects.valueOrNull ?: throw RuntimeConfigurationError(SOLUTION_IS_LOADING)

    if (projectFilePath.isEmpty()) {
      throw RuntimeConfigurationError(PROJECT_NOT_SPECIFIED)
    }
    if (profileName.isEmpty()) {
      throw RuntimeConfigurationError(LAUNCH_PROFILE_NOT_SPECIFIED)
    }
    val profile = getLaunchSettingsProfile() ?: throw RuntimeConfigurationError(PROFILE_NOT_FOUND)
    validateMonoRuntime(riderDotNetActiveRuntimeHost, runtimeType)
    validateCustomRuntime(runtimeType)

    val command = LaunchSettingsCommandRegistry.getInstance(project).getCommand(profile.commandName)
                  ?: throw RuntimeConfigurationError(COMMAND_NOT_SUPPORTED)
    if (!command.isOSSupported)
    {
      throw RuntimeConfigurationError(RiderRunBundle.message("launch.settings.command.unsupported.os", command.commandName))
    }

    // Exactly one runnable project with this path and the LaunchSettings kind must exist. Both
    // zero matches and several matches lead to the error.
    val project = projects.filter { p ->  p.projectFilePath == projectFilePath && p.kind == RunnableProjectKinds.LaunchSettings}.singleOrNull()
      ?: throw RuntimeConfigurationError(if (isProjectUnloaded()) PROJECT_UNLOADED else PROJECT_NOT_FOUND)

    val projectOutputs = project.projectOutputs
    // Uses the output whose tfm matches getActualTfm. If none matches, the first output is used,
    // and that is null only when the project has no outputs.
    val projectOutput = projectOutputs.firstOrNull{ o -> o.tfm == getActualTfm(this)} ?: projectOutputs.firstOrNull()

    // Commands that do not need a project output continue with a null output, so the executable
    // becomes null and the default arguments become empty.
    if (command.requiresProjectOutput && projectOutput == null){
      throw RuntimeConfigurationError(TARGET_FRAMEWORK_NOT_SPECIFIED)
    }

    var executable = projectOutput?.exePath?.let { File(it) }
    val defaultArguments = projectOutput?.defaultArguments ?: emptyList()


    // A null working directory from the command is reported as an unsupported command.
    val workingDirectory = command.getDefaultWorkingDirectory(this, projectOutput) ?:
      throw RuntimeConfigurationError(COMMAND_NOT_SUPPORTED)
    val commandRunOptions = ProjectProcessOptions(File(projectFilePath), workingDirectory)


    val params = getRunParameters(profile, executable, defaultArguments, projectFilePath, projectOutput?.tfm)
      ?: throw RuntimeConfigurationError(COMMAND_NOT_SUPPORTED)

    // When the profile sets inspectUri, the configured browser is used, or findUsingBrowser if
    // none is set, and it must belong to the Chrome family. If no browser is found at all, the
    // check fails.
    profile.inspectUri?.run {
      val browserSettings = startBrowserParameters.browser ?: findUsingBrowser()
      ?: throw RuntimeConfigurationError(BLAZOR_SYSTEM_BROWSER_NOT_SUPPORTED)
      if (browserSettings.family != BrowserFamily.CHROME) {
        throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.blazor.browser.not.supported", browserSettings.name))
      }
    }
    val kindCache = this.project.service<FileSystemItemKindCache>()
    // runBlockingCancellable blocks this thread until the checks finish. Exceptions thrown inside
    // reach validate's caller as configuration errors.
    runBlockingCancellable {
      val parameterResolutionResult = async(start = CoroutineStart.UNDISPATCHED) {
        params.resolveParameters(parameterProcessor, commandRunOptions)
      }.await()
      val exePath = parameterResolutionResult.executablePath
      val exeKind = exePath?.toNioPathOrNull()?.let { kindCache.getFileSystemItemKind(it) }
      val workingDirPath = parameterResolutionResult.workingDirectoryPath
      val workingDirKind = workingDirPath?.toNioPathOrNull()?.let { kindCache.getFileSystemItemKind(it) }
      // The executable must be an existing file only when the command asks for that check. The
      // working directory must always be an existing directory. A null path gives a null kind, so
      // the check fails and reports "<empty>".
      if (command.shouldCheckExecutableExistence) {
        if (!(exeKind === FileSystemItemKind.File)) {
          throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.exe.path", exePath ?: "<empty>"))
        }
      }
      if (!(workingDirKind === FileSystemItemKind.Directory)) {
        throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.working.dir", workingDirPath ?: "<empty>"))
      }
    }
  }

  /**
   * A missing text field becomes "", including projectTFM, and a flag is true only when stored as
   * "1". useMonoRuntime is applied after runtimeType, so a saved USE_MONO of "1" forces Mono. If
   * USE_MONO is absent or "0", a Mono runtimeType is cleared, while other runtime types stay.
   */
  fun readExternal(element: Element) {
    projectFilePath =  JDOMExternalizerUtil.readField(element, LAUNCH_PROFILE_PROJECT_FILE_PATH) ?: ""
    projectTFM = JDOMExternalizerUtil.readField(element, PROJECT_TFM) ?: ""
    profileName = JDOMExternalizerUtil.readField(element, LAUNCH_PROFILE_NAME) ?: ""
    useExternalConsole = JDOMExternalizerUtil.readField(element, USE_EXTERNAL_CONSOLE) == "1"
    runtimeType = DotNetRuntimeType.deserialize(JDOMExternalizerUtil.readField(element, RUNTIME_TYPE))
    useMonoRuntime =JDOMExternalizerUtil.readField(element, USE_MONO) == "1"
    runtimeArguments = JDOMExternalizerUtil.readField(element, RUNTIME_ARGUMENTS) ?:""
    startBrowserParameters = DotNetStartBrowserParameters.readExternal(element)
    generateApplicationHostConfig = JDOMExternalizerUtil.readField(element, GENERATE_APPLICATIONHOST_CONFIG) == "1"
    showIisExpressOutput = JDOMExternalizerUtil.readField(element, SHOW_IIS_EXPRESS_OUTPUT) == "1"
    sendDebugRequest = JDOMExternalizerUtil.readField(element, SEND_DEBUG_REQUEST) == "1"
    additionalIisExpressArguments = JDOMExternalizerUtil.readField(element, ADDITIONAL_IIS_EXPRESS_ARGUMENTS) ?: ""
  }

  /**
   * USE_MONO is always written and comes from runtimeType, so it stays consistent with
   * RUNTIME_TYPE when read back. RUNTIME_TYPE is written only when it is not null.
   */
  fun writeExternal(element: Element) {
    JDOMExternalizerUtil.writeField(element, LAUNCH_PROFILE_PROJECT_FILE_PATH, projectFilePath)
    JDOMExternalizerUtil.writeField(element, PROJECT_TFM, projectTFM)
    JDOMExternalizerUtil.writeField(element, LAUNCH_PROFILE_NAME, profileName)
    JDOMExternalizerUtil.writeField(element, USE_EXTERNAL_CONSOLE, if (useExternalConsole) "1" else "0")
    JDOMExternalizerUtil.writeField(element, USE_MONO, if (useMonoRuntime) "1" else "0")
    JDOMExternalizerUtil.writeField(element, RUNTIME_ARGUMENTS, runtimeArguments)
    startBrowserParameters.writeExternal(element)
    JDOMExternalizerUtil.writeField(element, GENERATE_APPLICATIONHOST_CONFIG, if (generateApplicationHostConfig) "1" else "0")
    JDOMExternalizerUtil.writeField(element, SHOW_IIS_EXPRESS_OUTPUT, if (showIisExpressOutput) "1" else "0")
    JDOMExternalizerUtil.writeField(element, SEND_DEBUG_REQUEST, if (sendDebugRequest) "1" else "0")
    JDOMExternalizerUtil.writeField(element, ADDITIONAL_IIS_EXPRESS_ARGUMENTS, additionalIisExpressArguments)
    runtimeType?.let {
      JDOMExternalizerUtil.writeField(element, RUNTIME_TYPE, DotNetRuntimeType.serialize(it))
    }
  }

  /**
   * A single lambda instance is kept, so getStartBrowserAction returns the same object on every
   * call.
   */
  private val startBrowserAction: (environment: ExecutionEnvironment, runProfile: RunProfile, processHandler: ProcessHandler) -> Unit =
    { environment, runProfile, processHandler ->
      handleProcessStarted(this, environment, runProfile, processHandler)
    }

  fun getStartBrowserAction(): (environment: ExecutionEnvironment, runProfile: RunProfile, processHandler: ProcessHandler) -> Unit = startBrowserAction

  /**
   * Shared by prohibitBrowserTemporary, releaseBrowserProhibition and getStartBrowserSettings. It
   * starts as false for every new instance, copies included.
   */
  private val browserWillBeStartedSomewhereElse = AtomicBoolean(false)

  /**
   * Calls cannot be nested: a second call before the Closeable is closed fails the assert, or
   * leaves the flag unchanged when assertions are off. The caller must close the result to allow
   * browser starts again.
   */
  fun prohibitBrowserTemporary(): Closeable {
    val isOldValue = browserWillBeStartedSomewhereElse.compareAndSet(false, true)
    assert(isOldValue)
    return Closeable { releaseBrowserProhibition(this) }
  }

  suspend fun getStartBrowserSettings(): StartBrowserSettings? {
    if (browserWillBeStartedSomewhereElse.get()) return null
    val (profile, applicationUrl) =
      withContext(Dispatchers.IO) {
        readAction { resolveProfileAndUrl(this@LaunchSettingsConfigurationParameters) }
      } ?: return null

    val stringProcessingParameters = StringProcessingParameters(mapOf(APPLICATION_URL to applicationUrl, LAUNCH_URL to profile.launchUrl),
                                                                true,
                                                                profile.environmentVariables ?: emptyMap(),
                                                                getActualTfm(this))
    val commandRunOptions = ProjectProcessOptions(File(projectFilePath), null)
    val map = parameterProcessor.processStrings(stringProcessingParameters, commandRunOptions)
    // processStrings returns values of a general type, so each entry is cast back to String, and a
    // missing entry becomes null.
    val url = map[LAUNCH_URL] as String?
    val applicationUrlEntry = map[APPLICATION_URL] as String?
    val firstApplicationUrl = applicationUrlEntry?.split(';')?.firstOrNull()?.let { normalizeUrl(it) }
    return createStartBrowserSettings(profile.launchBrowser, combineUrl(firstApplicationUrl, url))
  }

  /**
   * The wildcard hosts "*" and "+" become localhost, and the port, including -1 when none is
   * given, and the path are kept. java.net.URL throws MalformedURLException for input without a
   * known protocol, and getStartBrowserSettings does not catch it.
   */
  private fun normalizeUrl(urlString: String): String {
    val url = URL(urlString)
    val host = url.host
    val newHost = when (host) {
      "*" -> "localhost"
      "+" -> "localhost"
      else -> host
    }
    return URL(url.protocol, newHost, url.port, url.file).toString()
  }

  /**
   * isSelected comes from the profile's launchBrowser flag. The browser and the JavaScript
   * debugger choice come from this configuration's startBrowserParameters.
   */
  private fun createStartBrowserSettings(isStartSelected: Boolean, startUrl: String?): StartBrowserSettings =
    StartBrowserSettings().apply {
      isSelected = isStartSelected
      url = startUrl
      browser = startBrowserParameters.browser
      startJavaScriptDebugger = startBrowserParameters.withJavaScriptDebugger
    }

  /**
   * startBrowserParameters is copied with its own copy() and the other values are passed through.
   * The test overrides are not carried over, and the copy's browser flag starts as false.
   */
  fun copy() : LaunchSettingsConfigurationParameters {
    return LaunchSettingsConfigurationParameters(project,
                                                 parameterProcessor,
                                                 messageBus,
                                                 projectFilePath,
                                                 profileName,
                                                 projectTFM,
                                                 useExternalConsole,
                                                 runtimeArguments,
                                                 startBrowserParameters.copy(),
                                                 generateApplicationHostConfig,
                                                 showIisExpressOutput,
                                                 sendDebugRequest,
                                                 additionalIisExpressArguments,
                                                 runtimeType)
  }
}
