// Stand-in for the platform's WelcomeScreenCustomization: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName

interface WelcomeScreenCustomization {
  companion object {
    @JvmField val WELCOME_SCREEN_CUSTOMIZATION = ExtensionPointName<WelcomeScreenCustomization>("com.intellij.welcomeScreenCustomization")
  }
}
