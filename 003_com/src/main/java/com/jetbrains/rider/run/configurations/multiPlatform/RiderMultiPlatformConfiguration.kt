package com.jetbrains.rider.run.configurations.multiPlatform

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.run.RiderRunBundle
import org.jdom.Element

interface RiderMultiPlatformConfiguration {
    var projectFilePath: String
    fun getTargetFrameworkId(): RdTargetFrameworkId?
}

/**
 * What every multi-platform configuration stores: the project to run and the program's arguments.
 * The project path is a property so editors can follow it.
 */
abstract class RiderMultiPlatformConfigurationParameters(
    var programParameters: String,
    projectFilePath: String,
    val project: Project,
) {
    val projectFilePath: IProperty<String> = Property(projectFilePath)

    /** The runnable project the configuration names, once the backend reported it (and it is of this platform). */
    abstract fun tryGetRunnableProject(): RunnableProject?

    abstract fun isOutputApplicable(projectOutput: ProjectOutput): Boolean

    /** The target framework to run: that of the project's first output for this platform. */
    fun tryGetTfm(runnableProject: RunnableProject? = tryGetRunnableProject()): RdTargetFrameworkId? =
        runnableProject?.projectOutputs?.firstOrNull { isOutputApplicable(it) }?.tfm

    open fun validate() {
        if (projectFilePath.value.isEmpty() || tryGetRunnableProject() == null)
            throw RuntimeConfigurationError(RiderRunBundle.message("dialog.message.not.specified.project.error"))
    }

    open fun readExternal(element: Element) {
        projectFilePath.set(JDOMExternalizerUtil.readField(element, PROJECT_PATH).orEmpty())
        programParameters = JDOMExternalizerUtil.readField(element, PROGRAM_PARAMETERS).orEmpty()
    }

    open fun writeExternal(element: Element) {
        JDOMExternalizerUtil.writeField(element, PROJECT_PATH, projectFilePath.value)
        JDOMExternalizerUtil.writeField(element, PROGRAM_PARAMETERS, programParameters)
    }

    companion object {
        private const val PROJECT_PATH = "PROJECT_PATH"
        private const val PROGRAM_PARAMETERS = "PROGRAM_PARAMETERS"
    }
}
