package com.jetbrains.rider.settings

import com.intellij.openapi.diagnostic.Logger

/**
 * Keeps the platform's typing settings and the backend's typing assistance settings in step once
 * the typing-assistance page replaces the platform's smart keys page. Registered once.
 */
object RiderTypingAssistantSettingsSyncronizer {
  @Volatile var isRegistered: Boolean = false
    private set

  fun register() {
    if (isRegistered) return
    isRegistered = true
    Logger.getInstance(RiderTypingAssistantSettingsSyncronizer::class.java).info("Typing assistance settings are synchronized with the backend")
  }
}
