/*
 * Supplies two indexing rules for the repository view of a project, and only when that view is
 * enabled and a filesystem root node exists. The first rule maps files near the root to what
 * should be indexed: a direct child of the root is indexed itself, and a package.json file leads
 * to its containing directory. The second rule includes or excludes directories by a fixed set of
 * names. Both rules share the root captured in rules() and the depth-limited parent walk in
 * isWithinDepth.
 */
package com.jetbrains.rider.projectView.indexing.files

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.systemIndependentPath
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.isFile
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rider.projectView.getSolutionFile
import com.jetbrains.rider.projectView.utils.ProjectViewUtils
import com.jetbrains.rider.projectView.views.ProjectViewFSRootNodeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RiderFilesIndexingRuleRepoViewProvider: RiderFilesIndexingRuleProvider {
  override suspend fun rules(project: Project): List<RiderFilesIndexingRule> {
    // With the repository view turned off, no rules are produced at all.
    if (!ProjectViewUtils.isRepositoryViewEnabled()) {
      return emptyList()
    }

    // The root is read on the IO dispatcher, and a null root also yields no rules.
    val root = withContext(Dispatchers.IO) {
      ProjectViewFSRootNodeService.getInstance(project).root
    } ?: return emptyList()
    // A direct child of the root is accepted before the depth check runs, but the solution file is
    // rejected first, even there.
    val packageJsonRule = RiderFilesIndexingRule(
      getFileToIndex = { file ->
        if (!file.isFile) return@RiderFilesIndexingRule null
        if (file.toIOFile().systemIndependentPath == project.getSolutionFile().systemIndependentPath) return@RiderFilesIndexingRule null
        if (file.parent == root) return@RiderFilesIndexingRule file
        if (!file.isUnderRoot(root)) return@RiderFilesIndexingRule null
        if (file.name.equals("package.json", true)) {
          // The directory holding package.json is what gets indexed, not the file itself.
          return@RiderFilesIndexingRule file.parent
        }
        null
      }
    )
    // Exclude names are checked before include names. getFileToExcludeFromIndex has no root check, so an
    // excluded-name directory matches at any location.
    val repositoryViewRule = RiderFilesIndexingRule(
      getFileToIndex = { file ->
        if (!file.isDirectory) return@RiderFilesIndexingRule null
        if (!file.isUnderRoot(root)) return@RiderFilesIndexingRule null

        if (commonExcludeDirectoriesNames.contains(file.name)) return@RiderFilesIndexingRule null
        if (commonIncludeDirectoriesNames.contains(file.name)) return@RiderFilesIndexingRule file
        null
      },
      getFileToExcludeFromIndex = { file ->
        if (!file.isDirectory) return@RiderFilesIndexingRule null
        if (!commonExcludeDirectoriesNames.contains(file.name)) return@RiderFilesIndexingRule null
        file
      }
    )
    return listOf(
      packageJsonRule, repositoryViewRule
    )
  }

  /**
   * The walk starts at depth 0 from the receiver itself.
   */
  private fun VirtualFile.isUnderRoot(root: VirtualFile): Boolean {
    return isWithinDepth(root, this, 0)
  }

  val commonExcludeDirectoriesNames = setOf("dist", "out", "temp", "tmp", ".tmp")
  val commonIncludeDirectoriesNames = setOf(".github", "docs")
  /**
   * Example: root/a/b/c/x is accepted because a's parent is root at depth 3, while root/a/b/c/d/x
   * reaches depth 4 and is rejected.
   */
  val maxDepth = 3

  // Walks up the parent chain; gives up once more than maxDepth levels were climbed
  private fun isWithinDepth(root: VirtualFile, candidate: VirtualFile, depth: Int): Boolean {
    // The depth limit is checked before any comparison, so a root found too high up still counts
    // as not found.
    if (depth > maxDepth) return false
    return when {
      candidate == root -> true
      candidate.parent == root -> true
      candidate.parent == null -> true
      else -> isWithinDepth(root, candidate.parent, depth + 1)
    }
  }
}
