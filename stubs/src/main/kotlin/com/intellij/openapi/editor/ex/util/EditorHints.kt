// Stand-in for the platform's action availability hints: ranges of an editor where the backend says an action is available.
package com.intellij.openapi.editor.ex.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange

/** The hints of an editor: per action id, the ranges where it is available. */
val ACTION_AVAILABILITY_HINTS: Key<Map<String, List<TextRange>>> = Key.create("ACTION_AVAILABILITY_HINTS")

/** Whether a hint says the action is available at the offset; null when the editor has no hints for it. */
fun Editor.isActionAvailableByHint(offset: Int, actionId: String): Boolean? =
  getUserData(ACTION_AVAILABILITY_HINTS)?.get(actionId)?.any { it.containsOffset(offset) }
