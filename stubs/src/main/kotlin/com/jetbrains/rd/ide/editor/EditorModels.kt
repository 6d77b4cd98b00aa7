// Stand-in for the protocol platform's editor helpers: text control extensions, ids for logs, caret restoring after rollback.
package com.jetbrains.rd.ide.editor

import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.TextControlModel

/** Whether a text control's template traversal is handled by a policy of its own. */
class HasTemplateTraversalPolicyExtension(val hasTemplateTraversalPolicy: Boolean)

fun TextControlModel.getHasTemplateTraversalPolicyExtension(): HasTemplateTraversalPolicyExtension? =
  getOrCreateExtension(HasTemplateTraversalPolicyExtension::class.java) { HasTemplateTraversalPolicyExtension(false) }

fun TextControlId.toDebugString(): String = toString()

/** Remembers which way the caret leaned before a rollback, to put it back the same way. */
class CaretRestoreHelper {
  var lastCaretBeforeRollbackLeansForward: Boolean? = null

  companion object {
    private val instance = CaretRestoreHelper()
    @JvmStatic fun getInstance(): CaretRestoreHelper = instance
  }
}
