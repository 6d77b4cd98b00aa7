package com.jetbrains.rider.services

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.threading.coroutines.nextTrueValue
import com.jetbrains.rider.model.rdShellModel
import com.jetbrains.rider.protocol.protocol

object RiderBackendWaiter {
  suspend fun waitBackendSuspending(project: Project) {
    project.protocol.rdShellModel.initialized.nextTrueValue()
  }
}
