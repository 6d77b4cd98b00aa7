// Stand-in for the platform's version control settings, texts and the commit panel.
package com.intellij.openapi.vcs

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.text.MessageFormat

/** The project's commit options. */
@Service(Service.Level.PROJECT)
class VcsConfiguration {
  @JvmField var REFORMAT_BEFORE_PROJECT_COMMIT: Boolean = false
  @JvmField var REARRANGE_BEFORE_PROJECT_COMMIT: Boolean = false
  @JvmField var CHECK_CODE_CLEANUP_BEFORE_PROJECT_COMMIT: Boolean = false
  @JvmField var OPTIMIZE_IMPORTS_BEFORE_PROJECT_COMMIT: Boolean = false

  companion object {
    @JvmStatic fun getInstance(project: Project): VcsConfiguration = project.getService(VcsConfiguration::class.java)
  }
}

/** The texts of the commit dialog that the parts show, by key. */
object VcsBundle {
  private val texts = mapOf(
    "checkbox.checkin.options.reformat.code" to "Reformat code",
    "checkbox.checkin.options.rearrange.code" to "Rearrange code",
    "before.checkin.cleanup.code" to "Cleanup",
    "before.checkin.options.check.smells.choose.profile" to "Choose profile",
    "before.checkin.cleanup.code.profile" to "Cleanup with ''{0}'' profile",
  )

  @JvmStatic fun message(key: String, vararg params: Any?): String = MessageFormat.format(texts[key] ?: key, *params)
}

/** The commit dialog as a commit check sees it: the project and the files being committed. */
interface CheckinProjectPanel {
  val project: Project
  val virtualFiles: Collection<VirtualFile>
}
