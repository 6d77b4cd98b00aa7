// Stand-in for the platform's product names; this host's product is the stand-in itself.
package com.intellij.openapi.application

class ApplicationNamesInfo private constructor() {
  fun getLowercaseProductName(): String = "standin"
  fun getFullProductName(): String = "standin"

  companion object {
    private val instance = ApplicationNamesInfo()
    @JvmStatic fun getInstance(): ApplicationNamesInfo = instance
  }
}
