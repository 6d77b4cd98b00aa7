// Stand-in for the platform's build facts: the build time is when this host started.
package com.intellij.openapi.application.impl

import java.time.ZonedDateTime

class ApplicationInfoImpl private constructor() : com.intellij.openapi.application.ex.ApplicationInfoEx {
  private val buildTime: ZonedDateTime = ZonedDateTime.now()
  fun getVersionName(): String = "standin"
  fun getFullApplicationName(): String = "standin"
  fun getBuildTime(): ZonedDateTime = buildTime

  companion object {
    private val instance = ApplicationInfoImpl()
    @JvmStatic fun getShadowInstance(): ApplicationInfoImpl = instance
  }
}
