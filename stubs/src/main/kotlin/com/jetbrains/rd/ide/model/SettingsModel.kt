// Stand-in for the generated protocol model of backend settings the frontend can switch: one model per protocol.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.OptProperty
import java.util.WeakHashMap

class SettingsModel {
  /** Whether the backend shows parameter name hints; unset until the backend or the user sets it. */
  val paramHintsEnabled = OptProperty<Boolean>()
}

private val settingsModels = WeakHashMap<IProtocol, SettingsModel>()

/** The settings model bound to [protocol], made on first use. */
fun getSettingsModel(protocol: IProtocol): SettingsModel = synchronized(settingsModels) { settingsModels.getOrPut(protocol) { SettingsModel() } }
