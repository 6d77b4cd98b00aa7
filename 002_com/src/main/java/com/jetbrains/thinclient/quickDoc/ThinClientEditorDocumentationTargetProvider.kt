package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

/** Makes the documentation targets of the host's editors; each new request ends the previous one's lifetime. */
class ThinClientEditorDocumentationTargetProvider(val project: Project) {
  private val lifetimes = SequentialLifetimes(Lifetime.Eternal)

  val nextLifetime: Lifetime get() = lifetimes.next()

  fun documentationTarget(editorId: TextControlId, offset: Int): ThinClientDocumentationTarget = ThinClientDocumentationTarget(this, editorId, offset)
}
