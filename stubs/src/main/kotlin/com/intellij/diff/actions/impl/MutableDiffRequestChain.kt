// Stand-in for the platform's editable diff request: two (or three) contents and the window's title.
package com.intellij.diff.actions.impl

import com.intellij.diff.DiffContent
import com.intellij.openapi.project.Project

class MutableDiffRequestChain(var content1: DiffContent, baseContent: DiffContent?, var content2: DiffContent, val project: Project?) {
  var windowTitle: String? = null
}
