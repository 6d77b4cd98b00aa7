package com.jetbrains.rider.deploy

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RdUwpDeployRequest
import com.jetbrains.rider.model.UwpDeploymentResult
import com.jetbrains.rider.model.deploymentModel
import com.jetbrains.rider.projectView.solution

@Service(Service.Level.PROJECT)
class RiderDeploymentHost(private val project: Project) {
  suspend fun deployUwp(lifetime: Lifetime, projectFilePath: String, exePath: String): UwpDeploymentResult =
    project.solution.deploymentModel.deployUwp.startSuspending(lifetime, RdUwpDeployRequest(projectFilePath, exePath))

  companion object {
    fun getInstance(project: Project): RiderDeploymentHost = project.service()
  }
}
