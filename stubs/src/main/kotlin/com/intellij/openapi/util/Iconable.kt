// Stand-in for the platform's things that have an icon.
package com.intellij.openapi.util

interface Iconable {
  fun getIcon(flags: Int): javax.swing.Icon?
}
