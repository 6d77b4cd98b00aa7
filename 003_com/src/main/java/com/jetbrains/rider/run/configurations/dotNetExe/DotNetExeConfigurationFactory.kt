/*
 * Builds the template ".NET Executable" run configuration, with empty strings, an empty
 * environment map and PtyMode.Auto among its starting parameters. The factory also declares that
 * these configurations are singletons by default and can be edited in dumb mode.
 */
package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.rider.run.configurations.exe.PtyMode

class DotNetExeConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {
    /**
     * A fixed id, the same text as the template's name.
     */
    override fun getId(): String {
        return ".NET Executable"
    }

    /**
     * The factory passes itself in, so clones made from this template have a non-null factory for
     * the factory!! in clone.
     */
    override fun createTemplateConfiguration(project: Project): RunConfiguration {
        return DotNetExeConfiguration(".NET Executable",
                                      project,
                                      this
                                      ,
            DotNetExeConfigurationParameters(project, "", "", "", HashMap(), true, false, false, null, "", null, false, emptyList(), null,
                                             PtyMode.Auto, false))
    }

    override fun isConfigurationSingletonByDefault(): Boolean {
        return true
    }

    /**
     * Returning true lets these configurations be edited while the IDE is in dumb mode.
     */
    override fun isEditableInDumbMode(): Boolean {
        return true
    }


}
