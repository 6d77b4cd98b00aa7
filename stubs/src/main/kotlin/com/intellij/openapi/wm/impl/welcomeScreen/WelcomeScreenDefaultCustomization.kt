// Stand-in for the platform's WelcomeScreenDefaultCustomization: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.wm.impl.welcomeScreen

class WelcomeScreenDefaultCustomization : com.intellij.openapi.wm.WelcomeScreenCustomization
