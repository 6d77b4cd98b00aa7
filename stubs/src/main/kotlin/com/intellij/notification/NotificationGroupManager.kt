// Stand-in for the platform's notification groups: a group makes notifications of its id.
package com.intellij.notification

class NotificationGroup(val displayId: String) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification = Notification(displayId, title, content, type)
  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, "", content, type)
}

@com.intellij.openapi.components.Service
class NotificationGroupManager {
  fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

  companion object {
    @JvmStatic fun getInstance(): NotificationGroupManager =
      com.intellij.openapi.application.ApplicationManager.getApplication().getService(NotificationGroupManager::class.java)
  }
}
