package com.jetbrains.rider.run.configurations.multiPlatform

import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.rider.run.configurations.LifetimedSettingsEditor
import com.jetbrains.rider.run.configurations.controls.RunConfigurationViewModelBase

/** The editor of a multi-platform configuration; [createEditor] assigns [viewModel] before the form is reset or applied. */
abstract class RiderMultiPlatformConfigurationEditor<C : RunConfiguration, VM : RunConfigurationViewModelBase> : LifetimedSettingsEditor<C>() {
    lateinit var viewModel: VM
}
