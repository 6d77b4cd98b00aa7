/*
 * Defines the case-sensitive Xaml language on which XamlFileType is built.
 */
package com.jetbrains.rider.ideaInterop.fileTypes.xaml

import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageBase

object XamlLanguage : RiderLanguageBase("Xaml", arrayOf("XAML")) {
    override fun isCaseSensitive(): Boolean = true
}
