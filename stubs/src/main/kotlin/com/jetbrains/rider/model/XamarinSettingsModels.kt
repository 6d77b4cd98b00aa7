// Stand-in for the generated protocol model of the Apple-platform (Xamarin/MAUI) settings: the signing-key check the backend answers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty

/** Whether a project's signing key fits; when not, why and the key the backend suggests instead. */
data class RdValidateCodeSignKeyResult(val success: Boolean, val message: String, val suggestedCodesignKey: String?)

/** Sets a project's signing key. */
data class RdUpdateCodeSignKeyRequest(val projectId: Int, val codesignKey: String)

class XamarinSettingsHostModel {
  /** Whether a run on a device first checks the project's signing key (unset: no check). */
  val iOSAlwaysSuggestUpdateCodesignKey = OptProperty<Boolean>()

  /** Checks the signing key of the project with this id. */
  val validateCodeSignKey = RdCall<Int, RdValidateCodeSignKeyResult>("validateCodeSignKey")

  val updateCodeSignKey = RdCall<RdUpdateCodeSignKeyRequest, Unit>("updateCodeSignKey")
}

val IProtocol.xamarinSettingsHostModel: XamarinSettingsHostModel
  get() = getOrCreateExtension(XamarinSettingsHostModel::class.java) { XamarinSettingsHostModel() }
