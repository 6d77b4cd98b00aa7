// Stand-in for the platform's notification groups: a group makes notifications of its id.
package com.intellij.notification

class NotificationGroup(val displayId: String) {
  fun createNotification(title: String, content: String, type: NotificationType): Notification = Notification(displayId, title, content, type)
  fun createNotification(content: String, type: NotificationType): Notification = Notification(displayId, "", content, type)
}

class NotificationGroupManager {
  fun getNotificationGroup(groupId: String): NotificationGroup = NotificationGroup(groupId)

  companion object {
    private val instance = NotificationGroupManager()
    @JvmStatic fun getInstance(): NotificationGroupManager = instance
  }
}
