// Stand-in for the platform's modality states; this host has no modal dialogs, so every state lets code run.
package com.intellij.openapi.application

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ModalityState private constructor(private val name: String) {
  override fun toString(): String = name

  /** Whether code of [other] may run while this state is current; every state may here. */
  fun accepts(other: ModalityState): Boolean = true
  /** No state is modal here, so none dominates another. */
  fun dominates(other: ModalityState): Boolean = false

  companion object {
    @JvmField val NON_MODAL = ModalityState("NON_MODAL")
    private val ANY = ModalityState("ANY")
    @JvmStatic fun any(): ModalityState = ANY
    @JvmStatic fun defaultModalityState(): ModalityState = NON_MODAL
    @JvmStatic fun nonModal(): ModalityState = NON_MODAL
    @JvmStatic fun current(): ModalityState = NON_MODAL
  }
}

/** The modality state as a coroutine context element. */
class ModalityStateElement(val modalityState: ModalityState) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext = ModalityStateElement(this)
