/*
 * Project-level service that runs the ETW host installation on an IO coroutine and then tells the
 * backend model that the ETW service is installed.
 */
package com.jetbrains.dpa

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rider.AfterInstall
import com.jetbrains.rider.model.dpaModel
import com.jetbrains.rider.projectView.getSolution
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class EtwHostInstaller(private val project: Project, val coroutineScope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project): EtwHostInstaller {
      return project.service<EtwHostInstaller>()
    }
  }

  /**
   * The returned Job belongs to the service's scope. etwServiceInstalled fires only after
   * AfterInstall.installEtwUnderUAC returns normally, because an exception ends the coroutine
   * before the signal.
   */
  fun installEtwUnderUAC(): Job = coroutineScope.launch(Dispatchers.IO) {
    AfterInstall.installEtwUnderUAC()
    project.getSolution().dpaModel.etwServiceInstalled.fire(Unit)
  }
}
