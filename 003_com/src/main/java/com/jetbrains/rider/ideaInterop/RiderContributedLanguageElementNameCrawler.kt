package com.jetbrains.rider.ideaInterop

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

/**
 * Names elements of languages other plugins contribute (for example, the profile name a JSON
 * property declares). Answers null for elements it does not know.
 */
interface RiderContributedLanguageElementNameCrawler {
  fun getElementName(element: PsiElement): String?

  companion object {
    val EP_NAME: ExtensionPointName<RiderContributedLanguageElementNameCrawler> =
      ExtensionPointName.create("com.intellij.rider.contributedLanguageElementNameCrawler")
  }
}
