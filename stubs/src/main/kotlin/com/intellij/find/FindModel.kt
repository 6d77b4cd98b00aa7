// Stand-in for the platform's Find in Files model and the extension point that adds files to a search.
package com.intellij.find

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.SearchScope
import com.intellij.util.Processor

/** What a Find in Files run looks for: the text, the file mask (comma-separated globs, `!` to exclude) and the scope. */
class FindModel {
  var fileFilter: String? = null
  var customScope: SearchScope? = null
  var isCaseSensitive: Boolean = false
}

interface FindModelExtension {
  /** Hands files the index does not cover to [consumer]; true when it handled the model's scope. */
  fun iterateAdditionalFiles(findModel: FindModel, project: Project, consumer: Processor<in VirtualFile>): Boolean

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<FindModelExtension>("com.intellij.findModelExtension")
  }
}
