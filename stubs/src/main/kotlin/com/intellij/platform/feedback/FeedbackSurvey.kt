// Stand-in for the platform's feedback surveys: the host offers a survey when its config allows it on the day.
package com.intellij.platform.feedback

import com.intellij.notification.Notification
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import kotlinx.datetime.LocalDate

abstract class FeedbackSurvey {
  abstract val feedbackSurveyType: FeedbackSurveyType<*>

  companion object {
    @JvmField val EP_NAME: ExtensionPointName<FeedbackSurvey> = ExtensionPointName("com.intellij.feedback.feedbackSurvey")
  }
}

abstract class FeedbackSurveyType<T : ExternalFeedbackSurveyConfig>(val config: T) {
  /** Whether the survey may be offered in this project on this day. */
  fun isSuitableToShow(project: Project, today: LocalDate, isEap: Boolean = false): Boolean =
    today <= config.lastDayOfFeedbackCollection &&
    (!config.requireIdeEAP || isEap) &&
    config.checkIdeIsSuitable() &&
    config.checkExtraConditionSatisfied(project)

  /** Shows the survey's notification, whose action opens the survey's address. */
  fun showNotification(project: Project, forTest: Boolean = false): Notification {
    val notification = config.createNotification(project, forTest)
    notification.addAction(object : AnAction(config.getRespondNotificationActionLabel()) {
      override fun actionPerformed(e: AnActionEvent) {
        com.intellij.ide.BrowserUtil.browse(config.getUrlToSurvey(project))
        config.updateStateAfterRespondActionInvoked(project)
      }
    })
    notification.notify(project)
    config.updateStateAfterNotificationShowed(project)
    return notification
  }
}

class ExternalFeedbackSurveyType<T : ExternalFeedbackSurveyConfig>(config: T) : FeedbackSurveyType<T>(config)

interface ExternalFeedbackSurveyConfig {
  val surveyId: String
  val requireIdeEAP: Boolean
  val lastDayOfFeedbackCollection: LocalDate
  fun checkIdeIsSuitable(): Boolean
  fun checkExtraConditionSatisfied(project: Project): Boolean
  fun getRespondNotificationActionLabel(): String
  fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification
  fun updateStateAfterNotificationShowed(project: Project)
  fun updateStateAfterRespondActionInvoked(project: Project)
  fun getUrlToSurvey(project: Project): String
}
