package com.jetbrains.rider.run.configurations

import com.jetbrains.rider.model.RdTargetFrameworkId

/**
 * A configuration that starts one project of the solution, named by its project file.
 */
interface IProjectBasedRunConfiguration {
  var projectFilePath: String
  fun getTargetFrameworkId(): RdTargetFrameworkId?
}
