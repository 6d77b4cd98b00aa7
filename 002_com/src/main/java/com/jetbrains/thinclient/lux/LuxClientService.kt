package com.jetbrains.thinclient.lux

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.rd.platform.codeWithMe.statistics.wire.WireStats

@Service(Service.Level.APP)
class LuxClientService {
  @Volatile var wireStats: WireStats? = null

  companion object {
    fun getInstance(): LuxClientService = service<LuxClientService>()
  }
}
