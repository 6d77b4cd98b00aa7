// Stand-in for the platform's notifications: a shown notification is printed to stdout.
package com.intellij.notification

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

open class Notification(
  val groupId: String,
  var title: String,
  var content: String,
  val type: NotificationType,
) {
  constructor(groupId: String, content: String, type: NotificationType) : this(groupId, "", content, type)

  val actions = ArrayList<AnAction>()
  var isExpired: Boolean = false
    private set

  open fun addAction(action: AnAction): Notification = apply { actions += action }
  fun addActions(actions: Collection<AnAction>): Notification = apply { this.actions += actions }
  fun setTitle(title: String?): Notification = apply { this.title = title ?: "" }
  fun setContent(content: String?): Notification = apply { this.content = content ?: "" }
  open fun expire() { isExpired = true }
  /** Notifications print to stdout here, so there is no balloon to hide. */
  open fun hideBalloon() {}
  open fun notify(project: Project?) = Notifications.Bus.notify(this, project)
}

interface Notifications {
  fun notify(notification: Notification)

  object Bus {
    /** Every notification shown, for the launcher and the tests to read. */
    val shown = java.util.concurrent.CopyOnWriteArrayList<Notification>()

    @JvmStatic
    @JvmOverloads
    fun notify(notification: Notification, project: Project? = null) {
      shown += notification
      val actions = notification.actions.joinToString { it.templatePresentation.text ?: it.javaClass.simpleName }
      println("[notification ${notification.type}] ${notification.title}: ${notification.content}" + if (actions.isEmpty()) "" else " [actions: $actions]")
    }
  }
}
