// Stand-in for the protocol platform's licensing descriptions a host sends its guests (obfuscated names): the product, its plugins and the session.
package com.jetbrains.rd.platform.codeWithMe.b

/** A plugin's licensing description: name, id, product code, and a hidden value. */
class PluginLicensingInfo(private val name: String, private val id: String, private val productCode: String, private val release: String) {
  fun I(): String = name
  fun G(): String = id
  fun r(): String = productCode
  fun b(): String = release
}

/** The product the host licenses its guests for. */
class B(
  private val descriptor: Any?,
  private val plugins: List<PluginLicensingInfo>,
  private val sessionNumber: Int,
  private val productCode: String,
  private val release: String,
  private val clientName: String,
) {
  fun F(): Any? = descriptor
  fun G(): List<PluginLicensingInfo> = plugins
  fun a(): Int = sessionNumber
  fun r(): String = productCode
  fun b(): String = release
  fun D(): String = clientName
}

/** The guest session: whether it runs licensed, and its id. */
class k(private val licensed: Boolean, private val id: String) {
  fun b(): Boolean = licensed
  fun D(): String = id
}
