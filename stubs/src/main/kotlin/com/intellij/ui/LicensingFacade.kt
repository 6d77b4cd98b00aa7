// Stand-in for the platform's licensing facade: this host holds no licence, so there is no instance.
package com.intellij.ui

class LicensingFacade private constructor() {
  @JvmField var metadata: String? = null

  companion object {
    @JvmStatic fun getInstance(): LicensingFacade? = null
  }
}
