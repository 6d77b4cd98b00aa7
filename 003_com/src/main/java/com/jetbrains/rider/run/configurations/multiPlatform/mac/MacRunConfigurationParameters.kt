/*
 * Settings and launch logic for a Mac (Xamarin.Mac or Mac Catalyst) application. Each step first
 * looks up the single runnable project whose path matches and whose kind is XamarinMacOS.
 * Validation requires a Mac host and the project's Info.plist, and checks the plist's minimum OS
 * version against the running system. toExecutable builds the launch command from the app bundle
 * under the working directory. The executable name comes from AssemblyName, or else CFBundleName.
 * The working directory, the pass-parent-envs flag and the environment map are stored as extra XML
 * fields next to the base ones.
 */
package com.jetbrains.rider.run.configurations.multiPlatform.mac

import com.intellij.execution.CantRunException
import com.intellij.execution.configuration.EnvironmentVariablesComponent
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.xcode.plist.Plist
import com.jetbrains.rider.model.Key
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.RunConfigurationHelper
import com.jetbrains.rider.run.configurations.RunnableProjectKinds
import com.jetbrains.rider.run.configurations.multiPlatform.RiderMultiPlatformConfigurationParameters
import com.jetbrains.rider.run.configurations.multiPlatform.ios.ApplePlatformType
import com.jetbrains.rider.run.configurations.multiPlatform.ios.InfoPlist
import com.jetbrains.rider.run.configurations.project.getCustomAttribute
import org.jdom.Element
import java.io.File
import java.nio.file.Paths

class MacRunConfigurationParameters(
    programParameters: String,
    projectFilePath: String,
    project: Project,
    var envs: Map<String, String>,
    var isPassParentEnvs: Boolean,
    var workingDirectory: String) : RiderMultiPlatformConfigurationParameters(programParameters, projectFilePath, project) {

    companion object {
        private const val WORKING_DIRECTORY = "WORKING_DIRECTORY"
        private const val PASS_PARENT_ENVS = "PASS_PARENT_ENVS_MAC"
    }

    private fun resolveExecutableName(): String {
        // Executable name comes from the AssemblyName attribute, then from the Info.plist
        // CFBundleName. With neither, the run cannot start.
        return tryGetRunnableProject()?.let { it.getCustomAttribute(Key.AssemblyName) } ?:
            findInfoPlist()?.getString("CFBundleName") ?:
            throw CantRunException(RiderRunBundle.message("rider.MacConfigurationParameters.dialog.message.cfbundlename.unknown"))
    }

    /**
     * Returns null when the model has not loaded, when nothing matches, or when more than one
     * project matches.
     */
    override fun tryGetRunnableProject(): RunnableProject? {
        val model = project.solution.runnableProjectsModel
        val projects = model.projects.valueOrNull
        return projects?.singleOrNull { it.projectFilePath == projectFilePath.value && it.kind == RunnableProjectKinds.XamarinMacOS }
    }

    /**
     * Checks run in order and stop at the first RuntimeConfigurationError. Base checks come first,
     * then the host OS, the plist, the minimum version and the working directory.
     */
    override fun validate() {
        super.validate()

        if (!SystemInfo.isMac)
            throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.cannot.run.application.on.this.system"))

        val plist = findInfoPlist() ?:
            throw RuntimeConfigurationError(RiderRunBundle.message("rider.MacConfigurationParameters.dialog.message.cant.find.plist.file"))
        plist.getString("LSMinimumSystemVersion")?.let {
            // Returning from the let gives Unit, so a satisfied version check carries on to the
            // working-directory check.
            if (SystemInfo.isOsVersionAtLeast(it))
                return@let

            throw RuntimeConfigurationError(RiderRunBundle.message(
                "rider.MacConfigurationParameters.dialog.message.app.requires.osx", it, SystemInfo.OS_VERSION))
        } ?: return

        val file = File(workingDirectory)
        // An empty value is allowed here; toExecutable then falls back to the project output
        // directory.
        if (workingDirectory.isNotEmpty() && (!file.exists() || !file.isDirectory))
            throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.invalid.working.dir", workingDirectory))
    }

    override fun readExternal(element: Element) {
        super.readExternal(element);
        workingDirectory = JDOMExternalizerUtil.readField(element, WORKING_DIRECTORY).orEmpty()
        EnvironmentVariablesComponent.readExternal(element, envs)
        // Any value other than "0", including a missing field, reads as true, so settings saved
        // without this field pass parent variables.
        isPassParentEnvs = JDOMExternalizerUtil.readField(element, PASS_PARENT_ENVS) != "0"
    }

    override fun writeExternal(element: Element) {
        super.writeExternal(element)
        JDOMExternalizerUtil.writeField(element, WORKING_DIRECTORY, workingDirectory)
        // Written as "1" or "0", which is the form readExternal expects.
        JDOMExternalizerUtil.writeField(element, PASS_PARENT_ENVS, if (isPassParentEnvs) "1" else "0")
        EnvironmentVariablesComponent.writeExternal(element, envs)
    }

    fun toExecutable(applyWorkaroundForRider79838: Boolean = false): MacExecutable {
        val project = tryGetRunnableProject() ?: throw CantRunException(RiderRunBundle.message("dialog.message.not.specified.project.error"))
        // The attribute value is compared ignoring case, so "True" and "TRUE" both mark Catalyst.
        val isCatalyst = project.customAttributes.any { it.key == Key.IsMacCatalyst && it.value.equals("true", ignoreCase = true) }
        val exeName = resolveExecutableName()
        // Falls back to the working directory of the project's only output. With zero or several
        // outputs this is null, and the bundle path then resolves against the process's current
        // directory.
        val workingDirectory = if (workingDirectory.isEmpty()) project.projectOutputs.singleOrNull()?.workingDirectory else workingDirectory
        // For example, directory "/out" and name "App" give "/out/App.app", and the else branch
        // runs "/out/App.app/Contents/MacOS/App".
        val remoteBundlePath = Paths.get(workingDirectory ?: "", "${exeName}.app").toFile().absolutePath
        val tfm = NetTfmInfoUtil.tryReadTfm(tryGetTfm(project)?.presentableName ?: "")
        // True only for a parsed TFM whose platform is "macos" in any case and that is not .NET
        // Framework. A Catalyst TFM gives false.
        val isMacOs = tfm != null && tfm.platform?.lowercase() == "macos" && !tfm.isNetFramework
        return when {
            // Catalyst apps are started through /usr/bin/open when the workaround is requested
            applyWorkaroundForRider79838 && isCatalyst ->
                MacExecutable(project,
                        "/usr/bin/open",
                        "\"${remoteBundlePath}\" $programParameters",
                        envs,
                        isPassParentEnvs,
                        isCatalyst,
                        isMacOs)
            else ->
                MacExecutable(project,
                        Paths.get(remoteBundlePath, "Contents", "MacOS", exeName).toFile().absolutePath,
                        programParameters,
                        envs,
                        isPassParentEnvs,
                        isCatalyst,
                        isMacOs)
        }
    }

    override fun isOutputApplicable(projectOutput: ProjectOutput): Boolean {
        // A missing or unparsable TFM makes the output inapplicable.
        val tfm = projectOutput.tfm?.let { NetTfmInfoUtil.tryReadTfm(it) } ?: return false
        // Only macOS and Mac Catalyst platforms qualify, compared in lower case.
        return tfm.platform?.lowercase() == "maccatalyst" || tfm.platform?.lowercase() == "macos"
    }

    fun copy(): MacRunConfigurationParameters {
        // The environment map goes through RunConfigurationHelper.copyEnvs; the other fields are
        // passed as they are.
        return MacRunConfigurationParameters(programParameters, projectFilePath.value, project, RunConfigurationHelper.copyEnvs(envs), isPassParentEnvs, workingDirectory)
    }

    private fun findInfoPlist(): Plist? {
        val runnableProject = tryGetRunnableProject()
        // Looks for a plist that applies to either macOS or Mac Catalyst.
        return if (runnableProject == null) null else InfoPlist.fromRunnableProject(runnableProject, ApplePlatformType.MACOS, ApplePlatformType.MACCATALYST)
    }
}
