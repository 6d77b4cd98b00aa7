package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ModalityState

/** The modalities under which the protocol's messages may be handled. */
class IPermittedModalities {
  private val permitted = java.util.concurrent.CopyOnWriteArrayList<ModalityState>()
  val modalities: List<ModalityState> get() = permitted

  /** Lets the protocol be handled while the current modal dialog is shown. */
  fun allowPumpProtocolUnderCurrentModality() {
    val current = ModalityState.current()
    if (current !in permitted) permitted += current
  }

  companion object {
    private val instance = IPermittedModalities()
    fun getInstance(): IPermittedModalities = instance
  }
}
