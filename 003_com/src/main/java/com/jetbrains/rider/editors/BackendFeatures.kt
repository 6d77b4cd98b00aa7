package com.jetbrains.rider.editors

import com.intellij.psi.PsiFile
import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageBase
import com.jetbrains.rider.ideaInterop.fileTypes.RiderLanguageFileTypeBase

/**
 * True when the backend serves this file (highlighting, navigation and the like): its language
 * or file type is one of the backend's.
 */
fun PsiFile.hasAnyBackendFeature(): Boolean = language is RiderLanguageBase || fileType is RiderLanguageFileTypeBase
