/*
 * Registers .xaml files as an IDE file type for XamlLanguage, supplying their icon, fixed name and
 * localized description.
 */
package com.jetbrains.rider.ideaInterop.fileTypes.xaml

import com.jetbrains.rider.ideaInterop.RiderIdeaInteropBundle
import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageFileTypeBase
import icons.ReSharperIcons
import javax.swing.Icon

object XamlFileType : RiderLanguageFileTypeBase(XamlLanguage) {
    override fun getIcon(): Icon = ReSharperIcons.PsiXaml.XamlFile

    override fun getName(): String = "Xaml"

    override fun getDescription(): String = RiderIdeaInteropBundle.message("XamlFileType.label.xaml.file.description")

    /**
     * The default extension is given without a leading dot.
     */
    override fun getDefaultExtension(): String = "xaml"
}
