// Stand-in host: the asset catalog editor (not in the tree) as a job: after the files of an .xcassets folder change on disk, it asks the part to bring the backend's project model in line with them.
package standin

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.model.RdProjectFolderDescriptor
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.projectModelTasks
import java.io.File
import javax.swing.SwingUtilities

/**
 * The folder is the first asset set (a folder in an `*.xcassets` folder) of the project, or standin.xcassets.folder; the backend's project model holds
 * the folder and the entries named by standin.xcassets.model=a,b (unset: the folder is not in the project model).
 */
object XcAssetsSyncJob {
  private const val utils = "com.jetbrains.rider.multiPlatform.xcAssets.assetFolder.AssetFolderUtilsKt"
  private const val folderClass = "com.jetbrains.rider.multiPlatform.xcAssets.assetFolder.XcAssetFolder"
  private const val entityClass = "com.jetbrains.rider.projectView.workspace.ProjectModelEntity"

  fun jobs(): List<Job> {
    val plugin = PartClasses.partOf(utils) ?: return emptyList()
    return listOf(Job("xcAssets:synchronizeFileWithWorkspaceModel", plugin) { p -> run(p) })
  }

  private fun run(project: Project): String {
    val base = File(project.basePath!!)
    val dir = System.getProperty("standin.xcassets.folder")?.let { base.resolve(it) }
              ?: base.walk().sortedBy { it.path }.firstOrNull { it.isDirectory && it.parentFile.name.endsWith(".xcassets") }
              ?: return "no asset set folder (a folder in an .xcassets folder) in ${base.path}"
    val root = LocalFileSystem.getInstance().findFileByIoFile(dir) ?: return "no folder $dir"
    val onDisk = dir.listFiles().orEmpty().map { it.name }.sorted()
    val model = System.getProperty("standin.xcassets.model")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
    if (model != null) addToProjectModel(project, root, model)
    val tasks = Solution.of(project).projectModelTasks
    val before = tasks.exclude.requests.size to tasks.addItems.requests.size
    val folder = Instances.loadClass(folderClass).getConstructor(VirtualFile::class.java).newInstance(root)
    Instances.loadClass(utils).getMethod("synchronizeFileWithWorkspaceModel", folder.javaClass, Project::class.java, List::class.java)
      .invoke(null, folder, project, onDisk)
    // the sync runs on the UI thread once the workspace model is ready (queued before this), its commands in background tasks
    SwingUtilities.invokeAndWait {}
    CodeCleanupJobs.pollUntil { ProgressManager.backgroundTasksRunning() == 0 }
    val excluded = tasks.exclude.requests.drop(before.first)
    val added = tasks.addItems.requests.drop(before.second)
    return "${dir.name}: on disk ${onDisk}, in the project model ${model ?: "nothing (the folder is not in it)"}" +
           "\nexclude sent: ${if (excluded.isEmpty()) "none" else excluded.joinToString()}" +
           "\ninclude sent: ${if (added.isEmpty()) "none" else added.joinToString()}" +
           (if (excluded.isNotEmpty() || added.isNotEmpty()) "\nthe stand-in backend does not answer these commands, so the project model stays as it was" else "")
  }

  /** The backend's project model entries: the folder and the named entries under it, numbered after those the model holds (1, 2... in an empty one). */
  fun addToProjectModel(project: Project, root: VirtualFile, names: List<String>) {
    val cls = Instances.loadClass(entityClass)
    val ctor = cls.getConstructor(Int::class.javaPrimitiveType, RdProjectModelItemDescriptor::class.java, VirtualFileUrl::class.java, cls,
                                  EntitySource::class.java, List::class.java)
    val workspace = WorkspaceModel.getInstance(project)
    val urls = workspace.virtualFileUrlManager
    val taken = workspace.currentSnapshot.entities(cls.asSubclass(WorkspaceEntity::class.java)).maxOfOrNull { cls.getMethod("getId").invoke(it) as Int } ?: 0
    workspace.updateProjectModel("backend project model") { storage ->
      val folder = ctor.newInstance(taken + 1, RdProjectFolderDescriptor(root.name), root.toVirtualFileUrl(urls), null, BackendProjectModel.BackendEntitySource, emptyList<Any>())
      storage.addEntity(folder as WorkspaceEntity)
      names.forEachIndexed { i, name ->
        val url = urls.getOrCreateFromUrl(root.url + "/" + name)
        storage.addEntity(ctor.newInstance(taken + i + 2, RdProjectFileDescriptor(name), url, folder, BackendProjectModel.BackendEntitySource, emptyList<Any>()) as WorkspaceEntity)
      }
    }
  }
}
