/*
 * Exposes reactive loading and status properties for solution creation. setStatus writes status on
 * the main dispatcher under any modality, so the update still runs while a modal dialog is open.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rd.util.reactive.Property
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface SolutionCreationController {
  val loading: Property<Boolean>
  val status: Property<String>

  suspend fun setStatus(text: String) {
    withContext(Dispatchers.Main + ModalityState.any().asContextElement()) {
      status.set(text)
    }
  }
}
