// Stand-in for the platform's GeneralColorsPage: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.options.colors.pages

class GeneralColorsPage : com.intellij.openapi.options.colors.ColorSettingsPage
