package com.jetbrains.thinclient.starter

import com.intellij.openapi.extensions.ExtensionPointName
import kotlinx.coroutines.CoroutineScope

/** Takes a command-line argument of the thin client's start: `<argName>=value`, removed from the arguments once taken. */
interface ThinClientStarterArgConsumer {
  val argName: String
  fun consume(value: String, scope: CoroutineScope?)

  companion object {
    @JvmField val EP: ExtensionPointName<ThinClientStarterArgConsumer> = ExtensionPointName("com.intellij.thinclient.starterArgConsumer")
  }
}
