// Stand-in for the platform's splash screen: this host shows none.
package com.intellij.platform.ide.bootstrap

fun hideSplash() {}
