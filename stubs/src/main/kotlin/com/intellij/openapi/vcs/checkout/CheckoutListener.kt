// Stand-in for the platform's listeners of checked-out projects.
package com.intellij.openapi.vcs.checkout

import com.intellij.openapi.extensions.ExtensionPointName

interface CheckoutListener {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<CheckoutListener>("com.intellij.checkoutListener")
  }
}
