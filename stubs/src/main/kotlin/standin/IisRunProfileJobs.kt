// Stand-in host: plays the callers of the part's IIS support that are not in the tree: the project properties' "Create IIS application" button (the part's IIS application service) and the notice's actions, and the IIS Express run profile under the debugger (its deployment flow over the run configurations, then its debug state); the stand-in backend writes the app's web.config and stands in for IIS Express, which this machine lacks.
package standin

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.iisExpressModel
import com.jetbrains.rider.model.iisModel
import com.jetbrains.rider.model.iisProjectModel
import com.jetbrains.rider.model.runnableProjectsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlin.reflect.full.callSuspend

/** The folder's project files and their Properties/launchSettings.json profiles (as for the launch profile job). */
object IisRunProfileJobs {
  private const val SERVICE = "com.jetbrains.rider.web.iis.IisApplicationService"
  private const val STATE = "com.jetbrains.rider.run.configurations.launchSettings.iisexpress.IisExpressDebugProfileState"
  private const val FLOW = "com.jetbrains.rider.run.iisexpress.PrepareDeployment"

  fun jobs(): List<Job> {
    if (PartClasses.load(SERVICE) == null) return emptyList()
    val part = PartClasses.partOf(SERVICE) ?: "003_com"
    return listOf(Job("iis:IisApplicationService", part) { createApplication(it) },
                  Job("iisExpress:IisExpressDebugProfileState", part) { debugIisExpress(it) })
  }

  /**
   * The backend's part: a project's IISUrl property is read from its project file; an IIS Express session is what the backend
   * starts IIS Express for, which only Windows has, so it is refused here with what the frontend asked.
   */
  private fun backend(project: Project, sent: MutableList<String>) {
    val solution = Solution.of(project)
    solution.iisProjectModel.getIisUrl.set { _, request ->
      Regex("<IISUrl>\\s*([^<]*?)\\s*</IISUrl>").find(File(request.projectFilePath).readText())?.groupValues?.get(1)
    }
    solution.iisModel.createAspNetCoreIisApplicationConfig.set { _, request ->
      val config = File(request.projectDirectory, "web.config")
      sent += "IIS configuration (web.config) of ${request.projectFilePath} in ${request.projectDirectory}, environment ${request.environmentVariables.toList()}: " +
              if (config.exists()) "kept the one there" else { config.writeText(webConfig(project, request)); "wrote ${config.path}" }
    }
    solution.iisModel.addFolderPermissionsForIisWorker.set { _, request ->
      sent += "access of the IIS worker (IIS AppPool\\${request.applicationPoolName}) to ${request.folderPath}" + if (request.isClassic) ", classic" else ""
    }
    solution.iisExpressModel.createSession.set { _, parameters ->
      sent += "IIS Express session: $parameters"
      if (!SystemInfo.isWindows) throw IllegalStateException("IIS Express is Windows-only: this machine (${System.getProperty("os.name")}) cannot run it")
      val iisExpress = File(System.getenv("ProgramFiles") ?: "C:\\Program Files", "IIS Express\\iisexpress.exe")
      throw IllegalStateException(if (iisExpress.isFile) "the stand-in backend does not start IIS Express" else "IIS Express is not installed: ${iisExpress.path} is missing")
    }
  }

  /** An ASP.NET Core app under IIS: the ASP.NET Core module starts the project's built assembly with dotnet, with the environment asked for. */
  private fun webConfig(project: Project, request: com.jetbrains.rider.model.RdCreateAspNetCoreIisApplicationConfigRequest): String {
    val output = Solution.of(project).runnableProjectsModel.projects.valueOrNull?.firstOrNull { File(it.projectFilePath) == File(request.projectFilePath) }
      ?.projectOutputs?.firstOrNull()?.exePath?.removeSuffix(".exe")
    val assembly = (output ?: File(request.projectFilePath).nameWithoutExtension) + ".dll"
    fun attr(value: String) = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
    return """
      |<?xml version="1.0" encoding="utf-8"?>
      |<configuration>
      |  <system.webServer>
      |    <handlers>
      |      <add name="aspNetCore" path="*" verb="*" modules="AspNetCoreModuleV2" resourceType="Unspecified" />
      |    </handlers>
      |    <aspNetCore processPath="dotnet" arguments="${attr(File(request.projectDirectory).toPath().relativize(File(assembly).absoluteFile.toPath()).toString())}" hostingModel="inprocess">
      |      <environmentVariables>
      |${request.environmentVariables.joinToString("") { "        <environmentVariable name=\"${attr(it.key)}\" value=\"${attr(it.value)}\" />\n" }}      </environmentVariables>
      |    </aspNetCore>
      |  </system.webServer>
      |</configuration>
      |""".trimMargin()
  }

  private fun failure(e: Throwable): String {
    val cause = Instances.thrownBy(e)
    return "${cause.javaClass.simpleName}: ${cause.message}"
  }

  /**
   * The "Create IIS application" button of each project's properties, with no properties page open; the user then presses each action of
   * the notice it shows. IIS's tool is the part's to find (on Windows, IIS's own; elsewhere the stand-in in the bundled folder).
   */
  private fun createApplication(project: Project): String {
    val sent = ArrayList<String>()
    backend(project, sent)
    val projects = BackendSolution.projectFiles(File(project.basePath!!))
    if (projects.isEmpty()) return "the folder has no project file"
    val service = project.getService(Instances.loadClass(SERVICE))
    val appCmd = project.getService(Instances.loadClass("com.jetbrains.rider.web.iis.RiderIisUtilService")).let { it.javaClass.getMethod("findAppCmd").invoke(it) as File? }
    val out = StringBuilder()
    for (file in projects) {
      val lifetime = LifetimeDefinition()
      out.append("\n${file.name}: ")
      val before = com.intellij.notification.Notifications.Bus.shown.size
      try {
        val vf = LocalFileSystem.getInstance().findFileByIoFile(file)!!
        runBlocking { withContext(Dispatchers.EDT) { service::class.members.first { it.name == "createApplication" }.callSuspend(service, vf, Jobs.dataContext(project), lifetime.lifetime) } }
        val shown = com.intellij.notification.Notifications.Bus.shown.drop(before)
        out.append("done; notified: ").append(shown.joinToString { "${it.type} '${it.title}' ${it.content}".trim() }.ifEmpty { "nothing (no IIS application was made: see the warning)" })
        for (action in shown.flatMap { it.actions }) {
          val browsed = com.intellij.ide.BrowserUtil.opened.size
          FrontendBackend.onEdt { action.actionPerformed(com.intellij.openapi.actionSystem.AnActionEvent.createFromDataContext("Notification", null, Jobs.dataContext(project))) }
          out.append("\n  pressed '${action.templatePresentation.text}': ").append(com.intellij.ide.BrowserUtil.opened.drop(browsed).joinToString { "the browser opens $it" }.ifEmpty { "done" })
        }
      } catch (e: Throwable) {
        out.append("stopped: ").append(failure(e))
      } finally {
        lifetime.terminate()
      }
    }
    val apps = appCmd?.let { String(ProcessBuilder(it.path, "list", "app").start().inputStream.readAllBytes()).trim() }
    return "IIS applications (appcmd: ${appCmd ?: "none on this machine"})$out" + sent.joinToString("") { "\nthe backend was asked for the $it" } +
           (apps?.let { "\nIIS now has:\n  " + it.lines().joinToString("\n  ") } ?: "")
  }

  /** Each IIS Express profile debugged: the deployment flow over the project's launch settings configurations, then the debug state prepared. */
  private fun debugIisExpress(project: Project): String {
    val sent = ArrayList<String>()
    backend(project, sent)
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.firstOrNull { it.id == "LaunchSettings" } ?: return "no launch settings configuration type"
    val runnables = Solution.of(project).runnableProjectsModel.projects.valueOrNull?.filter { it.kind.name == "LaunchSettings" }.orEmpty()
    val configurations = runnables.flatMap { runnable ->
      val json = Json.parseToJsonElement(File(runnable.projectFilePath).resolveSibling("Properties/launchSettings.json").readText()).jsonObject
      json["profiles"]?.jsonObject.orEmpty().map { (profile, _) ->
        val settings = RunManager.getInstance(project).createConfiguration("${runnable.name}: $profile", type.configurationFactories.first())
        val parameters = settings.configuration.javaClass.getMethod("getParameters").invoke(settings.configuration)
        parameters.javaClass.getMethod("setProjectFilePath", String::class.java).invoke(parameters, runnable.projectFilePath)
        parameters.javaClass.getMethod("setProfileName", String::class.java).invoke(parameters, profile)
        Triple(settings, parameters, runnable)
      }
    }
    // the deployment flow picks the IIS Express profiles among the run configurations
    fun profileFilter(downstream: FlowCollector<Any?>) =
      @Suppress("UNCHECKED_CAST") (Instances.loadClass("${FLOW}ProfileFilter").constructors.single().newInstance(downstream) as FlowCollector<Any?>)
    val picked = ArrayList<RunConfiguration>()
    val pick = profileFilter { picked += it as RunConfiguration }
    runBlocking { for ((settings, _, _) in configurations) pick.emit(settings.configuration) }
    val iisExpress = configurations.filter { it.first.configuration in picked }
    if (iisExpress.isEmpty()) return "no launch profile of the folder runs under IIS Express (commandName IISExpress)"
    val out = StringBuilder("IIS Express configurations: " + picked.joinToString { it.name })
    val host = project.getService(Instances.loadClass("com.jetbrains.rider.run.iisexpress.IisExpressHost"))
    for ((settings, parameters, runnable) in iisExpress) {
      out.append("\n${settings.name}:")
      // launching it: those that pass their check, with their start parameters
      val started = ArrayList<String>()
      val end = FlowCollector<Pair<*, *>> { (start, configuration) -> started += "${(configuration as RunConfiguration).name}: $start" }
      val startMap = Instances.loadClass("${FLOW}StartMap").constructors.single().newInstance(end, settings.configuration, host)
      val castMap = Instances.loadClass("${FLOW}CastMap").constructors.single().newInstance(startMap)
      @Suppress("UNCHECKED_CAST") val flow = profileFilter(Instances.loadClass("${FLOW}CheckFilter").constructors.single().newInstance(castMap) as FlowCollector<Any?>)
      for ((other, _, _) in configurations) {
        try { runBlocking { flow.emit(other.configuration) } } catch (e: Throwable) { started += "${other.name}: ${failure(e)}" }
      }
      out.append("\n  deployment: ready to start: " + started.joinToString().ifEmpty { "none (their check failed: see the warnings)" })
      // the debug state that the IIS Express run profile makes, prepared as the debugger's runner prepares it
      val output = runnable.projectOutputs.firstOrNull()
      val exe = output?.exePath ?: File(runnable.projectFilePath).resolveSibling(runnable.name).path
      val runtime = Proxy.newProxyInstance(Host::class.java.classLoader, arrayOf(Instances.loadClass("com.jetbrains.rider.runtime.SuspendedAttachableDotNetRuntime")),
        InvocationHandler { proxy, method, args -> if (method.name == "isCoreClr") output?.tfm?.isNetFramework != true else InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray())) })
      val state = Instances.loadClass(STATE).constructors.single()
        .newInstance(project, parameters, GeneralCommandLine(exe), runtime, File(exe).resolveSibling(runnable.name + ".dll").path)
      val environment = ExecutionEnvironment(DefaultDebugExecutor.getDebugExecutorInstance(), null, settings, project)
      try {
        runBlocking { state::class.members.first { it.name == "prepareExecution" }.callSuspend(state, environment) }
        out.append("\n  debug: prepared")
      } catch (e: Throwable) {
        out.append("\n  debug: stopped: ").append(failure(e))
      }
    }
    return out.toString() + sent.joinToString("") { "\nthe backend was asked for the $it" }
  }
}
