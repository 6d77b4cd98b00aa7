package com.jetbrains.rider.run.configurations

import com.jetbrains.rider.model.RdTargetFrameworkId

interface IProjectBasedRunConfiguration {
    var projectFilePath: String
    fun getTargetFrameworkId(): RdTargetFrameworkId?
}
