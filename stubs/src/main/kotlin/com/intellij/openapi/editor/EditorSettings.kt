// Stand-in for the platform's per-editor settings.
package com.intellij.openapi.editor

class EditorSettings {
  var isUseSoftWraps: Boolean = false
  var isPaintSoftWraps: Boolean = true
}
