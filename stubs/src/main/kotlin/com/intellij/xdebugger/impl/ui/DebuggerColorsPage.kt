// Stand-in for the platform's DebuggerColorsPage: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.xdebugger.impl.ui

class DebuggerColorsPage : com.intellij.openapi.options.colors.ColorSettingsPage
