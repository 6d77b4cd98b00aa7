// Stand-in for the platform's usages: a place something is used, with the text shown for it.
package com.intellij.usages

interface Usage {
  val presentationText: String
  val isValid: Boolean get() = true
}
