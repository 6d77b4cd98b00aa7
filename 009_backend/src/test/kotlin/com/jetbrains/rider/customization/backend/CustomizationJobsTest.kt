package com.jetbrains.rider.customization.backend

import com.intellij.notification.Notifications
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider
import kotlinx.datetime.LocalDate
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

class CustomizationJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `survey is not offered without a licence nor after its last day`() {
    val project = ProjectManager.open(folder)
    val survey = FeedbackSurvey.EP_NAME.extensionList.single()
    assertTrue(survey is RiderNonCommercialFeedbackSurvey)
    val type = survey.feedbackSurveyType
    assertFalse(type.config.checkExtraConditionSatisfied(project))
    assertFalse(type.isSuitableToShow(project, LocalDate(2025, 6, 1)))

    Jobs.today = { LocalDate(2026, 1, 1) }
    val result = Jobs.run(project, "feedbackSurvey:RiderNonCommercialFeedbackSurvey")
    assertTrue(result.contains("not offered"), result)
    assertTrue(Notifications.Bus.shown.isEmpty())
  }

  @Test
  fun `survey notification takes its texts from the bundle`() {
    val project = ProjectManager.open(folder)
    val config = RiderNonCommercialFeedbackSurveyConfig()
    val notification = config.createNotification(project, true)
    assertEquals(RiderCustomizationBackendBundle.message("notifications.feedback-survey.title"), notification.title)
    assertTrue(notification.content.isNotBlank())
    assertTrue(config.getRespondNotificationActionLabel().isNotBlank())
  }

  @Test
  fun `what's new content loads from the provider's resource`() {
    val provider = WhatsNewInVisionContentProvider.EP_NAME.extensionList.single()
    val source = provider.getResource()
    assertTrue(source.isAvailable())
    assertTrue(source.getContent().contains("\"entities\""))
  }
}
