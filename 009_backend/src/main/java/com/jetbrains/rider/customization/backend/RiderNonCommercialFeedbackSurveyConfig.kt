/*
 * Decides when an external feedback survey is offered and how it is announced. Any IDE build
 * qualifies, EAP or not, but the license metadata must pass checkExtraConditionSatisfied. The
 * notification title, content and respond label come from the module bundle, and responding opens
 * the address from getUrlToSurvey.
 */
package com.jetbrains.rider.customization.backend

import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.ExternalFeedbackSurveyConfig
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import com.intellij.ui.LicensingFacade
import kotlinx.datetime.LocalDate

class RiderNonCommercialFeedbackSurveyConfig : ExternalFeedbackSurveyConfig {

    override val surveyId: String = "RIDER-125074.rider"
    override val requireIdeEAP: Boolean = false
    override val lastDayOfFeedbackCollection: LocalDate = LocalDate(2025, 12, 31)

    override fun checkIdeIsSuitable(): Boolean = true

    /**
     * Eligibility is false when the licensing facade or its metadata is null, or when the metadata
     * has eleven or fewer characters; otherwise it depends only on the character at index 10.
     */
    override fun checkExtraConditionSatisfied(project: Project): Boolean {
        // checks current license plan
        val eligible = LicensingFacade.getInstance()?.metadata?.let { metadata ->
            metadata.length > 10 && metadata[10] == 'F'
        } ?: false

        if (!eligible) {
            return false
        }

        return true
    }

    override fun getRespondNotificationActionLabel(): String {
        return RiderCustomizationBackendBundle.message("notifications.feedback-survey.respond-action-label")
    }

    /**
     * forTest is ignored, so test and real calls build the same notification.
     */
    override fun createNotification(
        project: Project,
        forTest: Boolean,
    ): RequestFeedbackNotification =
        RequestFeedbackNotification(
            "Feedback In IDE",
            RiderCustomizationBackendBundle.message("notifications.feedback-survey.title"),
            RiderCustomizationBackendBundle.message("notifications.feedback-survey.content"),
        )

    override fun updateStateAfterNotificationShowed(project: Project) {
    }

    override fun updateStateAfterRespondActionInvoked(project: Project) {
    }

    override fun getUrlToSurvey(project: Project): String = "https://surveys.jetbrains.com/s3/rd-ide-users-survey"
}
