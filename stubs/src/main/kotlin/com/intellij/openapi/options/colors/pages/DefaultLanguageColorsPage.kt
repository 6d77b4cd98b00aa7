// Stand-in for the platform's DefaultLanguageColorsPage: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.openapi.options.colors.pages

class DefaultLanguageColorsPage : com.intellij.openapi.options.colors.ColorSettingsPage
