// Stand-in for the platform's feedback-request notification.
package com.intellij.platform.feedback.impl.notification

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType

open class RequestFeedbackNotification(groupId: String, title: String, content: String) :
  Notification(groupId, title, content, NotificationType.INFORMATION)
