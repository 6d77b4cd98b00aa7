/*
 * Maps the undo flag to the label "Undo" or "Redo" used in patch and debug names.
 */
package com.jetbrains.rdclient.actions.cwm

internal fun Boolean.describeUndoOrRedo() = if (this) "Undo" else "Redo"
