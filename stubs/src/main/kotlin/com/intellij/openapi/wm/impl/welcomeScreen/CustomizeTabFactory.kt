// Stand-in for the platform's CustomizeTabFactory: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.wm.impl.welcomeScreen

class CustomizeTabFactory : com.intellij.openapi.wm.WelcomeTabFactory
