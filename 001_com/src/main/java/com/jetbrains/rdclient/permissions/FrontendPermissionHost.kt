package com.jetbrains.rdclient.permissions

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.OwnerAccessRequirementsModel
import java.awt.event.InputEvent
import java.util.concurrent.ConcurrentHashMap

class FrontendPermissionHost {
  private val actionRequirements = ConcurrentHashMap<String, OwnerAccessRequirementsModel>()
  val granted: MutableSet<String> = ConcurrentHashMap.newKeySet()

  fun createAccessRequirements(model: OwnerAccessRequirementsModel): OwnerAccessRequirementsModel? {
    if (ClientSessionsManager.getAppSession()?.isLocal == true) granted += model.requirements
    return model.takeIf { it.requirements.isNotEmpty() }
  }

  fun getAccessRequirements(frontendActionId: String): OwnerAccessRequirementsModel? = actionRequirements[frontendActionId]

  fun setAccessRequirements(frontendActionId: String, requirements: OwnerAccessRequirementsModel?) {
    if (requirements == null) actionRequirements.remove(frontendActionId) else actionRequirements[frontendActionId] = requirements
  }

  fun areSatisfied(requirements: OwnerAccessRequirementsModel): Boolean = granted.containsAll(requirements.requirements)

  fun notifyNotPermitted(frontendActionId: String, inputEvent: InputEvent?, place: String, project: Project?) {
    Notification("Frontend", "Not permitted", "You have no permission to run $frontendActionId", NotificationType.WARNING).notify(project)
  }

  companion object {
    fun getInstance(): FrontendPermissionHost = service()
  }
}
