package com.jetbrains.rider.secondhalf

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.workspace.storage.EntitySource
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RdSolutionFolderDescriptor
import com.jetbrains.rider.model.RdUnloadProjectDescriptor
import com.jetbrains.rider.projectView.SolutionManager
import com.jetbrains.rider.projectView.actions.ProjectEntitiesCollector
import com.jetbrains.rider.projectView.isDirectorySolution
import com.jetbrains.rider.projectView.solutionFile
import com.jetbrains.rider.projectView.solutionName
import com.jetbrains.rider.projectView.workspace.ProjectModelEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** 003B.J1 opening solutions and 003B.J2 the projects that solution filters take. */
class ProjectViewJobsTest {
  @TempDir lateinit var folder: File

  private object Source : EntitySource

  @Test
  fun `an existing solution opens once and knows its file`() {
    val sln = folder.resolve("App.sln").apply { writeText("") }
    val file = LocalFileSystem.getInstance().findFileByIoFile(sln)!!
    val project = runBlocking { withContext(Dispatchers.Default) { SolutionManager.openExistingSolution(null, false, file, false, true) } }
    assertNotNull(project)
    assertEquals(sln.absolutePath, project!!.solutionFile.absolutePath)
    assertEquals("App", project.solutionName)
    assertFalse(project.isDirectorySolution)
    val again = runBlocking { withContext(Dispatchers.Default) { SolutionManager.openExistingSolution(null, false, file, false, true) } }
    assertSame(project, again)
  }

  @Test
  fun `solution folders stand for the loaded and unloaded projects under them`() {
    val project = ProjectManager.open(folder)
    val model = WorkspaceModel.getInstance(project)
    val url = LocalFileSystem.getInstance().findFileByIoFile(folder)!!.toVirtualFileUrl(model.virtualFileUrlManager)
    lateinit var solutionFolder: ProjectModelEntity
    model.updateProjectModel("test") { storage ->
      val solution = storage.addEntity(ProjectModelEntity(1, RdSolutionDescriptor("App"), url, null, Source))
      solutionFolder = storage.addEntity(ProjectModelEntity(2, RdSolutionFolderDescriptor("src"), null, solution, Source))
      storage.addEntity(ProjectModelEntity(3, RdProjectDescriptor("Lib"), null, solutionFolder, Source))
      storage.addEntity(ProjectModelEntity(4, RdUnloadProjectDescriptor("Old"), null, solutionFolder, Source))
      storage.addEntity(ProjectModelEntity(5, RdProjectDescriptor("App"), null, solution, Source))
    }
    val collector = ProjectEntitiesCollector(project)
    collector.visit(listOf(solutionFolder))
    assertEquals(setOf(3), collector.projectIds)
    assertEquals(setOf(4), collector.unloadedProjectIds)
  }
}
