package com.jetbrains.rider.gotoType

import com.intellij.ide.actions.searcheverywhere.ExtendedInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rider.projectView.solutionDirectory
import java.io.File

/** Lets a plugin tell that a go-to target file belongs to a project of its own kind (so its own file is opened). */
interface GotoCustomizer {
  fun isGotoTargetInProject(project: Project, filePath: String): Boolean

  companion object {
    val EP = ExtensionPointName<GotoCustomizer>("com.intellij.rider.gotoCustomizer")
  }
}

/** The same extended info, whose left text shows an item's file relative to the solution folder. */
fun ExtendedInfo.mixinRiderSolutionRelativeLeftText(): ExtendedInfo {
  val base = this
  return ExtendedInfo({ item ->
    val text = base.leftText.invoke(item) ?: return@ExtendedInfo null
    relativeToSolution(item, text)
  }, base.rightAction)
}

private fun relativeToSolution(item: Any, text: String): String {
  val file = File(text)
  if (!file.isAbsolute) return text
  // An item that is not a PSI element belongs to the open project whose solution holds its file.
  val project = (item as? com.intellij.psi.PsiElement)?.project
                ?: com.intellij.openapi.project.ProjectManager.getInstance().openProjects.firstOrNull { file.startsWith(it.solutionDirectory) } ?: return text
  val root = project.solutionDirectory
  return if (file.startsWith(root)) file.relativeTo(root).path else text
}
