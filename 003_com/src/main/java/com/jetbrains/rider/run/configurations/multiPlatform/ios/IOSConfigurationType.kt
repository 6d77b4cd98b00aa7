package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import icons.RiderIcons

class IOSConfigurationType : ConfigurationTypeBase("XamarinIOSProject", "iOS Application",
                                                   "Deploys an iOS or Mac Catalyst application to a device or simulator and runs it",
                                                   RiderIcons.RunConfigurations.XamarinApplePhone) {
    init {
        addFactory(IOSConfigurationFactory(this))
    }
}

class IOSConfigurationFactory(type: ConfigurationType) : ConfigurationFactory(type) {
    override fun getId(): String = "XamarinIOSProject"

    override fun createTemplateConfiguration(project: Project): RunConfiguration =
        IOSConfiguration("iOS Application", project, this,
                         IOSConfigurationParameters("", project, HashMap(), true, "", ApplePlatformType.IOS))
}
