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

  private val components = java.util.concurrent.CopyOnWriteArrayList<java.awt.Component>()
  /** The components (modal dialogs) under which the protocol may be handled. */
  val permittedComponents: List<java.awt.Component> get() = components

  /** Lets the protocol be handled while [component] is shown, until [disposable] is disposed. */
  fun allowPumpProtocolForComponent(component: java.awt.Component, disposable: com.intellij.openapi.Disposable) {
    components += component
    com.intellij.openapi.util.Disposer.register(disposable, com.intellij.openapi.Disposable { components -= component })
  }

  companion object {
    private val instance = IPermittedModalities()
    fun getInstance(): IPermittedModalities = instance
  }
}
