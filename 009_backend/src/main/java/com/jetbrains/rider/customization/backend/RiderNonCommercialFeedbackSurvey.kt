/*
 * Registers a feedback survey of external type, delegating eligibility, notification text and
 * survey address to the config class.
 */
package com.jetbrains.rider.customization.backend

import com.intellij.platform.feedback.ExternalFeedbackSurveyType
import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.FeedbackSurveyType

class RiderNonCommercialFeedbackSurvey : FeedbackSurvey() {
    override val feedbackSurveyType: FeedbackSurveyType<*> =
        ExternalFeedbackSurveyType(RiderNonCommercialFeedbackSurveyConfig())
}
