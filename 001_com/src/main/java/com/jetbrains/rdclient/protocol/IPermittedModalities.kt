package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ModalityState

/** The modalities under which the protocol's messages may be handled. */
class IPermittedModalities {
  private val permitted = java.util.concurrent.CopyOnWriteArrayList<ModalityState>()

  fun allowPumpProtocolUnderCurrentModality() {
    val current = ModalityState.current()
    if (current !in permitted) permitted += current
  }

  private val components = java.util.concurrent.CopyOnWriteArrayList<java.awt.Component>()

  fun allowPumpProtocolForComponent(component: java.awt.Component, disposable: com.intellij.openapi.Disposable) {
    components += component
    com.intellij.openapi.util.Disposer.register(disposable, com.intellij.openapi.Disposable { components -= component })
  }

  companion object {
    private val instance = IPermittedModalities()
    fun getInstance(): IPermittedModalities = instance
  }
}
