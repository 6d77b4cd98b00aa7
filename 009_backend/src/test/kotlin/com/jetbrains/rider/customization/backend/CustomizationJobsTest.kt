package com.jetbrains.rider.customization.backend

import com.intellij.notification.Notifications
import com.intellij.openapi.project.ProjectManager
import com.intellij.platform.feedback.FeedbackSurvey
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Jobs
import java.io.File

class CustomizationJobsTest {
  @TempDir lateinit var folder: File

  @Test
  fun `survey is not offered without a licence`() {
    val project = ProjectManager.open(folder)
    val survey = FeedbackSurvey.EP_NAME.extensionList.single()
    assertTrue(survey is RiderNonCommercialFeedbackSurvey)
    val type = survey.feedbackSurveyType
    assertFalse(type.config.checkExtraConditionSatisfied(project))

    val result = Jobs.run(project, "feedbackSurvey:RiderNonCommercialFeedbackSurvey")
    assertTrue(result.contains("not offered"), result)
    assertTrue(Notifications.Bus.shown.isEmpty())
  }

  @Test
  fun `what's new content loads from the provider's resource`() {
    val result = Jobs.run(ProjectManager.open(folder), "whatsNew:RiderWhatsNewContentProvider")
    assertTrue(result.contains("\"entities\""), result)
  }
}
