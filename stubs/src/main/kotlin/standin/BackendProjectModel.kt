// Stand-in host: what the backend's project model puts into the workspace model: on load (after the solution file it opens is initialised on the project, as the platform opens one), the module that holds the content roots (and those -Dstandin.modules=name,name names), the solution, its projects and their files; the project files -Dstandin.projectModel.files=A.cs,... names; and the project model tasks and dictionary layers it answers.
package standin

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.rd.ide.model.RdExistingSolution
import com.jetbrains.rd.ide.model.RdOpenSolution
import com.jetbrains.rd.ide.model.RdSolutionOpenStrategy
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rider.model.RdCustomLocation
import com.jetbrains.rider.model.RdDictionaryLayer
import com.jetbrains.rider.model.RdDictionaryLayerInfo
import com.jetbrains.rider.model.RdProjectDescriptor
import com.jetbrains.rider.model.RdProjectFileDescriptor
import com.jetbrains.rider.model.RdProjectModelItemDescriptor
import com.jetbrains.rider.model.RdSolutionDescriptor
import com.jetbrains.rider.model.RemoveFromSolutionFilterCommand
import com.jetbrains.rider.model.SaveAsSolutionFilterCommand
import com.jetbrains.rider.model.projectModelTasks
import com.jetbrains.rider.model.spellCheckerModel
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.File

object BackendProjectModel {
  object BackendEntitySource : EntitySource

  private const val ENTITY = "com.jetbrains.rider.projectView.workspace.ProjectModelEntity"
  private val projectFileName = Regex(".*\\.(cs|fs|vb)proj")
  private val skippedFolders = setOf("bin", "obj", ".idea", ".git", ".vs")

  /** What the backend does when it loads the solution of the project folder. */
  fun load(project: Project) {
    addModules(project)
    val root = File(project.basePath ?: return)
    solutionFile(root)?.let { initSolution(project, it) }
    addSolution(project, root)
    val solution = Solution.of(project)
    solution.projectModelTasks.saveAsSolutionFilter.set { _, command -> saveAsSolutionFilter(project, root, command) }
    solution.projectModelTasks.removeProjectsFromSolutionFilter.set { _, command -> removeFromSolutionFilter(project, root, command) }
    solution.spellCheckerModel.layers.set(listOf(solutionDictionary(root)))
  }

  /** The module that holds the content roots, which the backend always has, and those standin.modules names. */
  fun addModules(project: Project) {
    val names = listOf("riderModule") + System.getProperty("standin.modules").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    WorkspaceModel.getInstance(project).updateProjectModel("backend project model") { storage ->
      for (name in names.distinct()) storage.addEntity(ModuleEntity(name, BackendEntitySource))
    }
  }

  /** The solution file the backend opens: the one standin.solution names, else the folder's first .sln, else its first .slnf; none for a folder opened as it is. */
  fun solutionFile(root: File): File? {
    System.getProperty("standin.solution")?.let { return root.resolve(it).takeIf { f -> f.isFile } }
    val files = root.listFiles().orEmpty().filter { it.isFile }.sortedBy { it.name }
    return files.firstOrNull { it.extension == "sln" } ?: files.firstOrNull { it.extension == "slnf" }
  }

  /** As the platform opens a solution file: its open strategy is put on the project by the part's solution initializer. */
  private fun initSolution(project: Project, file: File) {
    val initializer = PartClasses.load("com.jetbrains.rider.projectView.SolutionInitializer") ?: return
    initializer.getMethod("initSolution", Project::class.java, RdSolutionOpenStrategy::class.java)
      .invoke(initializer.getField("INSTANCE").get(null), project, RdOpenSolution(RdExistingSolution(file.absoluteFile.parent, file.name), false))
  }

  /** The .sln a solution filter names (its path is relative to the filter), and the projects it loads (relative to that .sln). */
  private fun readFilter(filter: File): Pair<File, List<String>> {
    val solution = Json.parseToJsonElement(filter.readText()).jsonObject["solution"]!!.jsonObject
    val sln = filter.resolveSibling(solution["path"]!!.jsonPrimitive.content.replace('\\', '/')).normalize()
    return sln to solution["projects"]!!.jsonArray.map { it.jsonPrimitive.content.replace('\\', '/') }
  }

  private fun writeFilter(filter: File, sln: File, projects: List<String>) {
    val json = buildJsonObject {
      putJsonObject("solution") {
        put("path", sln.relativeTo(filter.absoluteFile.parentFile).path.replace('/', '\\'))
        putJsonArray("projects") { projects.forEach { add(it.replace('/', '\\')) } }
      }
    }
    filter.writeText(Json { prettyPrint = true }.encodeToString(JsonObject.serializer(), json) + "\n")
  }

  /** The project files the solution loads: those its .sln lists (or its filter keeps), else the folder's project files. */
  private fun projectsOf(root: File, solution: File?): List<File> = when (solution?.extension) {
    "sln" -> Regex("Project\\(\"[^\"]*\"\\)\\s*=\\s*\"[^\"]*\",\\s*\"([^\"]*)\"").findAll(solution.readText())
      .map { solution.resolveSibling(it.groupValues[1].replace('\\', '/')).normalize() }.filter { it.isFile && projectFileName.matches(it.name) }.toList()
    "slnf" -> readFilter(solution).let { (sln, projects) -> projects.map { sln.resolveSibling(it).normalize() }.filter { it.isFile } }
    else -> BackendSolution.projectFiles(root)
  }

  /** The files of a project: those in its folder and below, but for build output and folders that hold a project of their own. */
  private fun itemsOf(projectFile: File): List<File> {
    val dir = projectFile.parentFile
    return dir.walk().onEnter { it == dir || it.name !in skippedFolders && it.listFiles().orEmpty().none { f -> projectFileName.matches(f.name) } }
      .filter { it.isFile && it != projectFile }.sortedBy { it.path }.toList()
  }

  /** The solution node (id 1), a node per project of it, and the files of each below it, in the workspace model. */
  private fun addSolution(project: Project, root: File) {
    val solution = solutionFile(root)
    val projects = projectsOf(root, solution)
    if (solution == null && projects.isEmpty()) return
    val entityClass = Instances.loadClass(ENTITY)
    val ctor = entityClass.getConstructor(Int::class.javaPrimitiveType, RdProjectModelItemDescriptor::class.java, VirtualFileUrl::class.java, entityClass,
                                          EntitySource::class.java, List::class.java)
    val workspace = WorkspaceModel.getInstance(project)
    var id = 0
    fun entity(descriptor: RdProjectModelItemDescriptor, file: File, parent: Any?) =
      ctor.newInstance(++id, descriptor, workspace.virtualFileUrlManager.fromPath(file.absolutePath), parent, BackendEntitySource, emptyList<Any>()) as WorkspaceEntity
    workspace.updateProjectModel("backend project model") { storage ->
      val node = storage.addEntity(entity(RdSolutionDescriptor(solution?.nameWithoutExtension ?: root.name, solution == null), solution ?: root, null))
      for (file in projects) {
        val projectNode = storage.addEntity(entity(RdProjectDescriptor(file.nameWithoutExtension, false, RdCustomLocation(file.path)), file, node))
        for (item in itemsOf(file)) storage.addEntity(entity(RdProjectFileDescriptor(item.name, if (item.extension == file.extension.take(2)) "Compile" else "None"), item, projectNode))
      }
    }
  }

  private fun entities(project: Project): List<WorkspaceEntity> =
    WorkspaceModel.getInstance(project).currentSnapshot.entities(Instances.loadClass(ENTITY).asSubclass(WorkspaceEntity::class.java)).toList()

  private fun idOf(entity: WorkspaceEntity) = entity.javaClass.getMethod("getId").invoke(entity) as Int
  private fun fileOf(entity: WorkspaceEntity) = (entity.javaClass.getMethod("getUrl").invoke(entity) as VirtualFileUrl?)?.let { File(it.presentableUrl) }
  private fun parentOf(entity: WorkspaceEntity) = entity.javaClass.getMethod("getParentEntity").invoke(entity) as WorkspaceEntity?
  private fun descriptorOf(entity: WorkspaceEntity) = entity.javaClass.getMethod("getDescriptor").invoke(entity) as RdProjectModelItemDescriptor

  /** The project files of the nodes with these ids; each must be a project of the solution. */
  private fun projectFilesOf(project: Project, ids: List<Int>): List<File> {
    val byId = entities(project).associateBy { idOf(it) }
    return ids.map { id -> byId[id]?.takeIf { descriptorOf(it) is RdProjectDescriptor }?.let { fileOf(it) } ?: error("no project with id $id in the solution") }
  }

  /** Writes a solution filter of the solution's .sln that loads the given projects. */
  private fun saveAsSolutionFilter(project: Project, root: File, command: SaveAsSolutionFilterCommand) {
    val opened = solutionFile(root) ?: error("${root.name} is opened without a solution file, and a solution filter names one")
    val sln = if (opened.extension == "slnf") readFilter(opened).first else opened
    writeFilter(File(command.solutionFilterPath), sln, projectFilesOf(project, command.projectIds).map { it.relativeTo(sln.parentFile).path })
  }

  /** Drops the projects from the solution filter that is open, and their nodes from the project model. */
  private fun removeFromSolutionFilter(project: Project, root: File, command: RemoveFromSolutionFilterCommand) {
    val filter = solutionFile(root)?.takeIf { it.extension == "slnf" } ?: error("the open solution is not a solution filter (.slnf)")
    val removed = projectFilesOf(project, command.projectIds).toSet()
    val (sln, projects) = readFilter(filter)
    writeFilter(filter, sln, projects.filter { sln.resolveSibling(it).normalize() !in removed })
    WorkspaceModel.getInstance(project).updateProjectModel("backend project model") { storage ->
      for (e in entities(project)) if (generateSequence(e) { parentOf(it) }.any { idOf(it) in command.projectIds }) storage.removeEntity(e)
    }
  }

  /** Renames the node's file on disk and the node in the project model, keeping its id; a name that is taken is refused. */
  fun rename(project: Project, entity: WorkspaceEntity, newName: String) {
    val file = fileOf(entity) ?: error("the node has no file")
    val target = file.resolveSibling(newName)
    if (target.exists()) error("${target.name} already exists in ${file.parentFile.path}")
    val descriptor = when (val d = descriptorOf(entity)) {
      is RdProjectFileDescriptor -> RdProjectFileDescriptor(newName, d.buildAction)
      is RdProjectDescriptor -> RdProjectDescriptor(target.nameWithoutExtension, d.directoryBased, RdCustomLocation(target.path))
      else -> error("only files and projects are renamed here")
    }
    if (!file.renameTo(target)) error("cannot rename $file")
    val workspace = WorkspaceModel.getInstance(project)
    val renamed = entity.javaClass.constructors.single { it.parameterCount == 6 }
      .newInstance(idOf(entity), descriptor, workspace.virtualFileUrlManager.fromPath(target.absolutePath), parentOf(entity), entity.entitySource, emptyList<Any>()) as WorkspaceEntity
    workspace.updateProjectModel("backend project model") { it.replaceEntity(entity, renamed) }
  }

  /** The solution's dictionary, the layer the backend offers: words saved to it are appended to <solution name>.dic in the folder. */
  fun dictionaryFile(root: File): File = root.resolve((solutionFile(root)?.nameWithoutExtension ?: root.name) + ".dic")

  private fun solutionDictionary(root: File) = RdDictionaryLayer(RdDictionaryLayerInfo("solution", "Solution dictionary")).apply {
    val file = dictionaryFile(root)
    fun words() = if (file.isFile) file.readLines().filter { it.isNotBlank() } else emptyList()
    addWord.set { _, word -> if (word !in words()) file.appendText(word + "\n") }
    removeWord.set { _, word -> if (word in words()) file.writeText(words().filter { it != word }.joinToString("") { it + "\n" }) }
  }

  /**
   * The backend's project model of the files named by standin.projectModel.files=A.cs,... (none when unset): the folder (id 1), the files
   * (ids 2...) and the module that holds its content roots. Added once.
   */
  fun addFiles(project: Project): List<String> {
    val names = System.getProperty("standin.projectModel.files").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
    val workspace = WorkspaceModel.getInstance(project)
    val entityClass = Instances.loadClass("com.jetbrains.rider.projectView.workspace.ProjectModelEntity")
    if (names.isEmpty() || workspace.currentSnapshot.entities(entityClass.asSubclass(WorkspaceEntity::class.java)).any()) return names
    workspace.updateProjectModel("backend project model") { storage ->
      if (storage.entities(ModuleEntity::class.java).none { it.name == "riderModule" }) storage.addEntity(ModuleEntity("riderModule", BackendEntitySource))
    }
    XcAssetsSyncJob.addToProjectModel(project, LocalFileSystem.getInstance().findFileByIoFile(File(project.basePath!!))!!, names)
    return names
  }
}
