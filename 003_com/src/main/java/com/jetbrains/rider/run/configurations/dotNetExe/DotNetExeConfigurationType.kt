package com.jetbrains.rider.run.configurations.dotNetExe

import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.openapi.project.PossiblyDumbAware
import com.jetbrains.rider.run.RiderRunBundle
import icons.RiderIcons

class DotNetExeConfigurationType : ConfigurationTypeBase(
    runConfigId,
    RiderRunBundle.message("DotNetExeConfigurationType.display.name"),
    RiderRunBundle.message("DotNetExeConfigurationType.description"),
    RiderIcons.RunConfigurations.Application
), PossiblyDumbAware {
    companion object {
        const val runConfigId = "RunExe"
    }

    val factory = DotNetExeConfigurationFactory(this)

    override fun getHelpTopic(): String {
        return "reference.dialogs.rundebug.RunExe"
    }

    override fun isDumbAware(): Boolean {
        return true
    }

    init {
        addFactory(factory)
    }
}
