// Stand-in for the platform's splash screen: this host shows none, so there is nothing to hide.
package com.intellij.platform.ide.bootstrap

object SplashManagerKt {
  @JvmStatic fun hideSplash() {}
  @JvmStatic fun hideSplashBeforeShow(window: java.awt.Window?) {}
}
