package com.jetbrains.rider.secondhalf

import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileIndex
import com.jetbrains.rider.projectView.indexing.files.RiderFilesIndexingRuleProvider
import com.jetbrains.rider.projectView.indexing.files.RiderFilesIndexingRuleRepoViewProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Startup
import java.io.File

/** 003B.J5: the repository view's rules pick extra content, and the startup activity indexes it. */
class ContentIndexingTest {
  @TempDir lateinit var folder: File

  @AfterEach fun resetRegistry() = Registry.reset("rider.projectView.repositoryView")

  private fun repository(): File {
    folder.resolve(".git").mkdirs()
    folder.resolve("docs").mkdirs()
    folder.resolve("src/App/dist").mkdirs()
    folder.resolve("src/App/package.json").writeText("{}")
    folder.resolve("README.md").writeText("readme")
    return folder
  }

  @Test
  fun `activity indexes what the repository view rules pick`() {
    repository()
    Registry.get("rider.projectView.repositoryView").setValue(true)
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)

    val index = WorkspaceFileIndex.getInstance(project)
    val fs = LocalFileSystem.getInstance()
    assertTrue(index.isInContent(fs.findFileByIoFile(folder.resolve("docs"))!!))
    assertTrue(index.isInContent(fs.findFileByIoFile(folder.resolve("src/App"))!!))
    assertTrue(index.isExcluded(fs.findFileByIoFile(folder.resolve("src/App/dist"))!!))
  }

  @Test
  fun `rules keep the solution file out and map package json to its folder`() {
    repository()
    Registry.get("rider.projectView.repositoryView").setValue(true)
    val project = ProjectManager.open(folder)
    val provider = RiderFilesIndexingRuleProvider.EP_NAME.extensionList.filterIsInstance<RiderFilesIndexingRuleRepoViewProvider>().single()
    val (packageJsonRule, repositoryViewRule) = runBlocking { provider.rules(project) }
    val fs = LocalFileSystem.getInstance()

    assertEquals(folder.resolve("src/App").path.replace('\\', '/'), packageJsonRule.getFileToIndex(fs.findFileByIoFile(folder.resolve("src/App/package.json"))!!)?.path)
    assertEquals("README.md", packageJsonRule.getFileToIndex(fs.findFileByIoFile(folder.resolve("README.md"))!!)?.name)
    assertNull(repositoryViewRule.getFileToIndex(fs.findFileByIoFile(folder.resolve("src/App/dist"))!!))
    assertEquals("dist", repositoryViewRule.getFileToExcludeFromIndex(fs.findFileByIoFile(folder.resolve("src/App/dist"))!!)?.name)
  }

  @Test
  fun `without the repository view there are no rules`() {
    val project = ProjectManager.open(folder)
    val provider = RiderFilesIndexingRuleProvider.EP_NAME.extensionList.filterIsInstance<RiderFilesIndexingRuleRepoViewProvider>().single()
    assertTrue(runBlocking { provider.rules(project) }.isEmpty())
    assertFalse(WorkspaceFileIndex.getInstance(project).isInContent(LocalFileSystem.getInstance().findFileByIoFile(folder)!!))
  }

  @Test
  fun `J29 the stored user content model becomes content and excluded roots`() {
    folder.resolve(".idea").mkdirs()
    folder.resolve("lib").mkdirs()
    folder.resolve("obj").mkdirs()
    folder.resolve(".idea/indexLayout.xml").writeText("""<project><component name="UserContentModel">
      <explicitIncludes><Path>lib</Path></explicitIncludes><explicitExcludes><Path>obj</Path></explicitExcludes></component></project>""")
    val project = ProjectManager.open(folder)
    val result = standin.Jobs.run(project, "state:WorkspaceUserModelUpdater")
    assertTrue(result.contains("<Path>lib</Path>"), result)
    val index = WorkspaceFileIndex.getInstance(project)
    val fs = LocalFileSystem.getInstance()
    assertTrue(index.isInContent(fs.findFileByIoFile(folder.resolve("lib"))!!))
    assertTrue(index.isExcluded(fs.findFileByIoFile(folder.resolve("obj"))!!))
  }
}
