// Stand-in for the platform's consent options: the user's data-sharing consents; this host keeps none.
package com.intellij.ide.gdpr

import java.util.function.Predicate

class ConsentOptions private constructor() {
  /** The consents that [filter] accepts, and whether any of them still waits for the user's decision. */
  fun getConsents(filter: Any?): Pair<List<Consent>, Boolean> = Pair(emptyList(), false)

  companion object {
    private val instance = ConsentOptions()
    @JvmStatic fun getInstance(): ConsentOptions = instance
    @JvmStatic fun condEAPFeedbackConsent(): Predicate<Consent> = Predicate { true }
  }
}
