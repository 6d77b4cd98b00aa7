// Stand-in for the generated protocol models of Apple-platform (Xamarin/MAUI) support: the device the
// backend should build and deploy for.
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.Property

/** An Apple device or simulator as the backend knows it. */
data class RdAppleDevice(val name: String, val architecture: String, val deviceType: String, val runtimeType: String, val runtimeVersion: String)

class XamarinFeaturesModel {
  /** The device chosen in the device picker; null when none (or not an Apple device). */
  val currentAppleDevice = Property<RdAppleDevice?>(null)
}

val Solution.xamarinFeaturesModel: XamarinFeaturesModel
  get() = getOrCreateExtension(XamarinFeaturesModel::class.java) { XamarinFeaturesModel() }
