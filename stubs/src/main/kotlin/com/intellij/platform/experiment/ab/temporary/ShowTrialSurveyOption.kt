// Stand-in for the platform's trial-survey experiment switch; this host runs no experiments.
package com.intellij.platform.experiment.ab.temporary

object ShowTrialSurveyOption {
  @JvmStatic fun isTrialSurveyEnabled(): Boolean = false
}
