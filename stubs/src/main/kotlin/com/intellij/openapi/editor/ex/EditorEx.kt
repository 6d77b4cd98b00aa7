// Stand-in for the platform's extended editor interface: an editor that also gives its data context.
package com.intellij.openapi.editor.ex

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor

interface EditorEx : Editor {
  /** The data context of the editor's component. */
  val dataContext: DataContext get() = DataManager.getInstance().getDataContext(contentComponent)
  /** The colors of this editor (its own copy of the global scheme, kept in its user data). */
  val colorsScheme: com.intellij.openapi.editor.colors.EditorColorsScheme
    get() = getUserData(COLORS_SCHEME) ?: com.intellij.openapi.editor.colors.EditorColorsScheme().also { putUserData(COLORS_SCHEME, it) }
  /** The settings of this editor (kept in its user data). */
  val settings: com.intellij.openapi.editor.EditorSettings
    get() = getUserData(SETTINGS) ?: com.intellij.openapi.editor.EditorSettings().also { putUserData(SETTINGS, it) }
  /** Whether the editor sits in a dialog; only its look depends on it. */
  fun setEmbeddedIntoDialogWrapper(embedded: Boolean) {}
}

private val COLORS_SCHEME = com.intellij.openapi.util.Key.create<com.intellij.openapi.editor.colors.EditorColorsScheme>("EditorEx.colorsScheme")
private val SETTINGS = com.intellij.openapi.util.Key.create<com.intellij.openapi.editor.EditorSettings>("EditorEx.settings")
