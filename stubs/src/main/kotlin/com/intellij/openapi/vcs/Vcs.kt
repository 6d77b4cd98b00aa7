// Stand-in for the platform's version control settings, texts, the commit panel and the Git plugin's adding of files.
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

/** A folder and the version control system (by name, as "Git") that manages it. */
data class VcsDirectoryMapping(val directory: String, val vcs: String)

/** Adds files to version control. */
interface CheckinEnvironment {
  /** Schedules the files to be added; answers the problems (none here). */
  fun scheduleUnversionedFilesForAddition(files: List<com.intellij.openapi.vfs.VirtualFile>): List<Exception>? = null
}

/** A version control system. */
open class AbstractVcs(val name: String) {
  open val checkinEnvironment: CheckinEnvironment? get() = null
}

/** Stand-in for the Git plugin's version control: adding files runs `git add` in the mapped folder. */
class GitVcs(private val root: java.io.File) : AbstractVcs("Git") {
  override val checkinEnvironment: CheckinEnvironment = object : CheckinEnvironment {
    override fun scheduleUnversionedFilesForAddition(files: List<VirtualFile>): List<Exception>? {
      val process = ProcessBuilder(listOf("git", "add", "--") + files.map { it.path }).directory(root).redirectErrorStream(true).start()
      val output = process.inputStream.bufferedReader().readText().trim()
      return if (process.waitFor() == 0) null else listOf(Exception(output))
    }
  }
}

/** Which folders of a project are under which version control; a folder mapped to Git gets the Git stand-in. */
class ProjectLevelVcsManager(val project: com.intellij.openapi.project.Project) {
  private val mappings = java.util.concurrent.CopyOnWriteArrayList<VcsDirectoryMapping>()

  fun hasAnyMappings(): Boolean = mappings.isNotEmpty()
  fun getDirectoryMappings(): List<VcsDirectoryMapping> = mappings.toList()
  fun setDirectoryMappings(items: List<VcsDirectoryMapping>) { mappings.clear(); mappings.addAll(items) }
  fun getVcsFor(file: com.intellij.openapi.vfs.VirtualFile): AbstractVcs? {
    val mapping = mappings.filter { file.path == it.directory || file.path.startsWith(it.directory.trimEnd('/') + "/") }.maxByOrNull { it.directory.length }
    return if (mapping?.vcs == "Git") GitVcs(java.io.File(mapping.directory)) else null
  }
  fun isIgnored(file: com.intellij.openapi.vfs.VirtualFile): Boolean = false

  companion object {
    private val managers = java.util.concurrent.ConcurrentHashMap<com.intellij.openapi.project.Project, ProjectLevelVcsManager>()
    @JvmStatic fun getInstance(project: com.intellij.openapi.project.Project): ProjectLevelVcsManager = managers.getOrPut(project) { ProjectLevelVcsManager(project) }
  }
}
