/*
 * Supplies the frontend's settings controller, which looks up its storage in the component manager
 * as FrontendSettingsStorageService and builds another instance of itself for each project.
 */
package com.jetbrains.thinclient.settings

import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.project.Project
import com.intellij.platform.settings.DelegatedSettingsController
import com.jetbrains.rd.platform.codeWithMe.settings.RdSettingsController

internal class FrontendSettingsController(project: Project? = null) : RdSettingsController(project) {
  /**
   * A missing registration raises a service-not-found error rather than returning null.
   */
  override fun getStorageService(): FrontendSettingsStorageService {
    return componentManager.getService(FrontendSettingsStorageService::class.java)
        ?: throw serviceNotFoundError(componentManager, FrontendSettingsStorageService::class.java)
  }

  /**
   * Project controllers are the same class and use the same storage lookup.
   */
  override fun createProjectController(project: Project): DelegatedSettingsController =
      FrontendSettingsController(project)
}
