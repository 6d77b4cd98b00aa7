// Stand-in for the platform's WelcomeTabFactory: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.wm

import com.intellij.openapi.extensions.ExtensionPointName

interface WelcomeTabFactory {
  companion object {
    @JvmField val WELCOME_TAB_FACTORY_EP = ExtensionPointName<WelcomeTabFactory>("com.intellij.welcomeTabFactory")
  }
}
