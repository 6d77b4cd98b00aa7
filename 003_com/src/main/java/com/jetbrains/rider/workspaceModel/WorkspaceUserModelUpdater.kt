/*
 * Keeps the user's attached folders, explicit includes and explicit excludes for a project and
 * mirrors them into the workspace model as content roots. The three sets live in an immutable
 * Snapshot held in an AtomicReference. Each mutation builds a new Snapshot from the current one,
 * swaps it in with compare-and-set and, if asked, signals a shared flow. A collector started in
 * initializeComponent debounces those signals and, under a mutex, rebuilds every entity tagged
 * with RiderUserEntitySource, refreshes the project view and saves the project. The sets are
 * persisted to indexLayout.xml as paths relative to the solution directory, and two legacy
 * components merge state stored under older names.
 */
package com.jetbrains.rider.workspaceModel

import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.jps.entities.ContentRootEntity
import com.intellij.platform.workspace.jps.entities.ExcludeUrlEntity
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.modifyModuleEntity
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.impl.url.toVirtualFileUrl
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.jetbrains.rdclient.util.idea.toIOFile
import com.jetbrains.rider.projectView.ProjectModelViewUpdater
import com.jetbrains.rider.projectView.getSolutionDirectory
import com.jetbrains.rider.projectView.isDirectorySolution
import com.jetbrains.rider.projectView.workspace.RiderEntitySource
import com.jetbrains.rider.projectView.workspace.impl.WorkspaceUserModelUpdaterInfo
import com.jetbrains.rider.projectView.workspace.impl.updateWorkspaceModelSuspending
import com.jetbrains.rider.projectView.workspace.utils.ImmutableVirtualFileUrlTree
import com.jetbrains.rider.projectView.workspace.utils.VirtualFileUrlTree
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jdom.Element
import org.jetbrains.annotations.TestOnly

@State(name = "UserContentModel", storages = [Storage("indexLayout.xml")])
class WorkspaceUserModelUpdater(private val project: Project, val scope: CoroutineScope) :
  WorkspaceUserModelUpdaterInfo(), PersistentStateComponent<Element>
{

  companion object
  {
    // The service is looked up under its base type and cast, so this throws if another
    // WorkspaceUserModelUpdaterInfo implementation is registered.
    fun getInstance(project: Project): WorkspaceUserModelUpdater = project.service<WorkspaceUserModelUpdaterInfo>() as WorkspaceUserModelUpdater

    // Shared by every Snapshot in the process, so each Snapshot constructed, copies included, gets
    // a distinct version.
    private val versionCounter = AtomicInteger()
  }

  object RiderUserEntitySource : RiderEntitySource

  /**
   * Acts as a conflating change signal: with one replay slot and DROP_OLDEST, tryEmit never fails,
   * and bursts collapse into one pending value.
   */
  @Suppress("UnstableApiUsage")
  private val updateFlow = MutableSharedFlow<Unit>(
    replay = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST
  )

  private val basePath = project.getSolutionDirectory()

  /**
   * Replaced whole on every change and never mutated in place, so a reader always sees the three
   * sets from one consistent state.
   */
  private val atomicSnapshot = AtomicReference(
    Snapshot(
      project, persistentHashSetOf(),
      persistentHashSetOf(),
      persistentHashSetOf()
    )
  )

  private val mutex = Mutex()
  /**
   * Version of the last snapshot applied and saved; touched only while holding mutex, and -1 lets
   * the first snapshot through the check.
   */
  private var lastProcessedVersion = -1

  val currentSnapshot: Snapshot
    get() = atomicSnapshot.get()

  /**
   * Checks exact membership only, never ancestors: true for an attached folder or include, false
   * for an exclude, and null when this exact file has no recorded choice.
   */
  fun contains(file: File): Boolean? = currentSnapshot.let { snapshot ->
    when {
      file in snapshot.attachedFolders || file in snapshot.explicitIncludes -> true
      file in snapshot.explicitExcludes -> false
      else -> null
    }
  }

  fun isAttachedFolder(file: File): Boolean = currentSnapshot.attachedFolders.contains(file)

  val attachedFolders get() = currentSnapshot.attachedFolders
  val explicitIncludes get() = currentSnapshot.explicitIncludes
  val explicitExcludes get() = currentSnapshot.explicitExcludes

  override val attachedFoldersCount: Int get() = attachedFolders.size

  fun attachFolder(file: File) {
    applyUpdate(listOf(file), fireUpdate = true, action = ::addAttachedFolder)
  }

  fun detachFolder(file: File) {
    applyUpdate(listOf(file), fireUpdate = true, action = ::removeAttachedFolder)
  }

  /**
   * With fireUpdate false the snapshot still changes but no rebuild is scheduled; a later
   * signalled change applies it, because the rebuild reads the whole snapshot.
   */
  fun tryInclude(files: List<File>, fireUpdate: Boolean = true) {
    applyUpdate(files, fireUpdate, ::includeFile)
  }

  fun tryExclude(files: List<File>, fireUpdate: Boolean = true) {
    applyUpdate(files, fireUpdate, ::excludeFile)
  }

  /**
   * Walks from the file up through its parents, and the nearest recorded ancestor decides. At the
   * same level, attached folders and includes win over excludes. Example: with include /a and
   * exclude /a/b, /a/b/c gives false (stops at /a/b) and /a/c gives true.
   */
  fun underExplicitIncludes(file: File): Boolean {
    val snapshot = currentSnapshot

    // With no include and no attached folder, the walk could never return true.
    if (snapshot.explicitIncludes.isEmpty() && snapshot.attachedFolders.isEmpty()) return false

    var currentFile: File? = file
    while (currentFile != null) {
      if (currentFile in snapshot.attachedFolders) {
        return true
      }

      if (currentFile in snapshot.explicitIncludes) {
        return true
      }

      if (currentFile in snapshot.explicitExcludes) {
        return false
      }

      currentFile = currentFile.parentFile
    }

    return false
  }

  /**
   * Builds all user content roots from scratch in a fresh storage, so roots for items removed from
   * the snapshot disappear when this storage replaces the old entities.
   */
  private suspend fun updateCancellable(snapshot: Snapshot, project: Project) {
    withContext(Dispatchers.Default) {
      val mutableStorage = MutableEntityStorage.create()
      val instance = WorkspaceModel.getInstance(project)

      val isDirectorySolution = project.isDirectorySolution

      // A directory-based solution gets the guessed project directory as a root with the excludes
      // beneath it; otherwise only the solution's .run folder is added, without excludes.
      if (isDirectorySolution) {
        val projectDirectory = ProjectUtil.guessProjectDir(project)?.toIOFile()
        if (projectDirectory != null) {
          val riderModuleEntity = mutableStorage.getOrCreateRiderModuleEntity()
          val projectDirectoryUrl = projectDirectory.toVirtualFileUrl(instance.getVirtualFileUrlManager())
          mutableStorage.addContentRoot(projectDirectoryUrl, snapshot.createExcludeUrlList(projectDirectoryUrl), emptyList(),
                                        riderModuleEntity)
        }
      }
      else {
        val runFolder = project.getSolutionDirectory().resolve(".run")
        val riderModuleEntity = mutableStorage.getOrCreateRiderModuleEntity()
        val runFolderUrl = runFolder.toVirtualFileUrl(instance.getVirtualFileUrlManager())
        mutableStorage.addContentRoot(runFolderUrl, emptyList(), emptyList(), riderModuleEntity)
      }

      val assistantSourceRoots = mutableListOf<VirtualFileUrl>()
      // Each attached folder becomes its own content root carrying the excludes that the tree
      // reports under it.
      for (attachedFolder in snapshot.attachedFolders) {
        val riderModuleEntity = mutableStorage.getOrCreateRiderModuleEntity()
        val folderUrl = attachedFolder.toVirtualFileUrl(instance.getVirtualFileUrlManager())
        mutableStorage.addContentRoot(folderUrl, snapshot.createExcludeUrlList(folderUrl), emptyList(), riderModuleEntity)
        assistantSourceRoots.add(folderUrl)
      }

      if (snapshot.explicitIncludes.any()) {
        val riderModuleEntity = mutableStorage.getOrCreateRiderModuleEntity()
        for (explicitInclude in snapshot.explicitIncludes) {
          val includedFolderUrl = explicitInclude.toVirtualFileUrl(instance.getVirtualFileUrlManager())
          mutableStorage.addContentRoot(includedFolderUrl, snapshot.createExcludeUrlList(includedFolderUrl), emptyList(),
                                        riderModuleEntity)
        }
      }

      // Replace only the entities owned by this updater
      project.updateWorkspaceModelSuspending {
        it.replaceBySource({ source -> source is RiderUserEntitySource }, mutableStorage)
      }

      // The view refresh runs on the EDT and is skipped while the project is not yet initialized.
      withContext(Dispatchers.EDT) {
        if (project.isInitialized) {
          ProjectModelViewUpdater.fireUpdate(project) { updater ->
            updater.updateAll()
          }
        }
      }
    }
  }

  data class Snapshot(
    val project: Project,
    val attachedFolders: PersistentSet<File> = persistentHashSetOf(),
    val explicitIncludes: PersistentSet<File> = persistentHashSetOf(),
    val explicitExcludes: PersistentSet<File> = persistentHashSetOf()
  ) {
    val version = versionCounter.getAndIncrement()

    /**
     * PUBLICATION lets concurrent callers build the tree in parallel, but all of them read the
     * first value stored.
     */
    val excludesTree: ImmutableVirtualFileUrlTree by lazy(LazyThreadSafetyMode.PUBLICATION) {
      buildExcludesTree(this)
    }

    fun createExcludeUrlList(root: VirtualFileUrl): List<VirtualFileUrl> {
      return excludesTree.collectUnder(root)
    }

    // Snapshots are compared by identity
    override fun equals(other: Any?): Boolean = this === other

    override fun hashCode(): Int = version

    /**
     * Turns each excluded path into a URL and gets its VirtualFileUrl from the project's manager
     * before adding it to the tree.
     */
    private fun buildExcludesTree(snapshot: Snapshot): VirtualFileUrlTree {
      val virtualFileUrlManager = WorkspaceModel.getInstance(snapshot.project).getVirtualFileUrlManager()
      val tree = VirtualFileUrlTree()
      for (explicitExclude in snapshot.explicitExcludes) {
        val file = VfsUtilCore.pathToUrl(explicitExclude.path)
        tree.add(virtualFileUrlManager.getOrCreateFromUrl(file))
      }
      return tree
    }
  }

  /**
   * The persistent builders copy on write, so editing them never alters the snapshot they came
   * from.
   */
  private class Builder(
    val project: Project,
    val attachedFolders: PersistentSet.Builder<File>,
    val explicitIncludes: PersistentSet.Builder<File>,
    val explicitExcludes: PersistentSet.Builder<File>
  ) {
    /**
     * Every build creates a new Snapshot and thus a new version, even when no set changed.
     */
    fun build() = Snapshot(
      project, attachedFolders.build(), explicitIncludes.build(), explicitExcludes.build(),
    )
  }

  private fun Snapshot.createBuilder() = Builder(
    project,
    attachedFolders.builder(),
    explicitIncludes.builder(),
    explicitExcludes.builder()
  )

  private fun addAttachedFolder(builder: Builder, file: File): Boolean =
    builder.attachedFolders.add(file)

  private fun removeAttachedFolder(builder: Builder, file: File): Boolean =
    builder.attachedFolders.remove(file)

  /**
   * The short-circuit makes this one step toward inclusion: an excluded file is only un-excluded,
   * and only a file that was not excluded is added. Example: including an excluded file twice
   * first removes the exclude, then adds the include.
   */
  private fun includeFile(builder: Builder, file: File): Boolean =
    builder.explicitExcludes.remove(file) ||
      builder.explicitIncludes.add(file)

  /**
   * Mirror of includeFile: an included file is first only un-included.
   */
  private fun excludeFile(builder: Builder, file: File): Boolean =
    builder.explicitIncludes.remove(file) ||
      builder.explicitExcludes.add(file)

  private fun applyUpdate(
    files: List<File>,
    fireUpdate: Boolean,
    action: (Builder, File) -> Boolean
  ) {
    modifySnapshot { snapshot ->
      val builder = snapshot.createBuilder()
      var result = false
      for (file in files) {
        // The action comes first so that it runs for every file; with result first, the || would
        // skip the remaining files once one had changed.
        result = action(builder, file) || result
      }
      // Signals only when requested and when at least one file actually changed a set.
      builder.build() to (fireUpdate && result)
    }
  }

  // Retries until the compare-and-set succeeds, then emits an update if requested
  private inline fun modifySnapshot(action: (Snapshot) -> Pair<Snapshot, Boolean>) {
    // The action reruns whenever another thread swaps the snapshot in between, so it must derive
    // everything from its argument and have no other side effects.
    while (true) {
      val snapshot = atomicSnapshot.get()
      val (newSnapshot, fireUpdate) = action(snapshot)
      if (atomicSnapshot.compareAndSet(snapshot, newSnapshot)) {
        if (fireUpdate) {
          // Emitting after the swap means the collector always reads a snapshot at least this new.
          updateFlow.tryEmit(Unit)
        }
        return
      }
      Thread.onSpinWait()
    }
  }

  private fun MutableEntityStorage.addContentRoot(
    url: VirtualFileUrl,
    excludedUrls: List<VirtualFileUrl>,
    excludedPatterns: List<String>,
    moduleEntity: ModuleEntity
  ): ContentRootEntity {
    // modifyModuleEntity returns the updated module, and += appends, so the last content root is
    // the one just added. The excludes and patterns are passed on in addContentRootEntity's
    // parameter order.
    return modifyModuleEntity(moduleEntity) {
      addContentRootEntity(url, excludedPatterns, excludedUrls, this)
    }.contentRoots.last()
  }

  private fun addContentRootEntity(
    url: VirtualFileUrl,
    excludedPatterns: List<String>,
    excludedUrls: List<VirtualFileUrl>,
    entityBuilder: ModuleEntity.Builder
  ) {
    entityBuilder.contentRoots += ContentRootEntity(
      url,
      excludedPatterns,
      RiderUserEntitySource
    ) {
      // The exclude entities carry the same source, so replaceBySource removes and replaces them
      // together with their root.
      this.excludedUrls = excludedUrls.map { ExcludeUrlEntity(it, RiderUserEntitySource) }
    }
  }

  override fun getState(): Element {
    val result = Element("indexLayout")
    val currentSnapshot = currentSnapshot
    result.addContent(saveFiles("attachedFolders", currentSnapshot.attachedFolders))
    result.addContent(saveFiles("explicitIncludes", currentSnapshot.explicitIncludes))
    result.addContent(saveFiles("explicitExcludes", currentSnapshot.explicitExcludes))
    return result
  }

  @TestOnly
  suspend fun clear() {
    modifySnapshot {
      Snapshot(
        project,
        persistentHashSetOf(),
        persistentHashSetOf(),
        persistentHashSetOf()
      ) to true
    }
    sync()
  }

  private fun saveFiles(name: String, files: PersistentSet<File>): Element {
    val node = Element(name)
    // Sorting by the written path keeps the saved XML stable whatever the hash-set order.
    for (file in files.sortedBy { it.relativePath() }) {
      val child = Element("Path")
      child.text = file.relativePath()
      node.addContent(child)
    }

    return node
  }

  /**
   * Example: with basePath /work/sln, /work/sln/src is written as src. When FileUtil returns null
   * the full path is kept, and separators are always written as slashes.
   */
  private fun File.relativePath(): String = (FileUtil.getRelativePath(basePath, this) ?: this.path)
    .replace(File.separatorChar, '/')

  override fun initializeComponent() {
    scope.launch {
      @Suppress("UnstableApiUsage")
      updateFlow.debounce(100.milliseconds).collectLatest {
        updateSnapshot()
      }
    }
  }

  private suspend fun updateSnapshot() {
    // The mutex serializes this with sync, and the version check skips a snapshot that was already
    // applied and saved.
    mutex.withLock {
      val snapshot = currentSnapshot
      if (snapshot.version != lastProcessedVersion) {
        // It's ok to perform an update here. Its coroutines are serialized with a mutex
        updateCancellable(snapshot, project)
        withContext(Dispatchers.IO) {
          project.save()
          // Set only after the save, so a rebuild cancelled midway is redone on the next signal.
          lastProcessedVersion = snapshot.version
        }
      }
    }
  }

  @TestOnly
  suspend fun sync() {
    updateSnapshot()
  }

  /**
   * Replaces the current sets with the stored ones, starting from empty sets, and always signals a
   * rebuild.
   */
  override fun loadState(state: Element) {
    modifySnapshot {
      val builder = Snapshot(project).createBuilder()
      builder.attachedFolders.loadFiles(state, "attachedFolders")
      builder.explicitIncludes.loadFiles(state, "explicitIncludes")
      builder.explicitExcludes.loadFiles(state, "explicitExcludes")
      val snapshot = builder.build()
      snapshot.attachOutsideIncludes(project) to true
    }
  }

  override fun noStateLoaded() {
    // Swapping the snapshot for itself always succeeds and only serves to signal the first
    // workspace model build.
    modifySnapshot { it to true }
  }

  /**
   * Unlike loadState, adds the stored paths to the current sets, so several stored states merge.
   */
  fun migrateState(state: Element) {
    modifySnapshot {
      val builder = it.createBuilder()
      builder.attachedFolders.loadFiles(state, "attachedFolders")
      builder.explicitIncludes.loadFiles(state, "explicitIncludes")
      builder.explicitExcludes.loadFiles(state, "explicitExcludes")
      val snapshot = builder.build()
      snapshot.attachOutsideIncludes(project) to true
    }
  }

  /**
   * A missing section or non-element children leave the set unchanged.
   */
  private fun PersistentSet.Builder<File>.loadFiles(state: Element, name: String) {
    (state.getChild(name)?.getChildren("Path") as List<*>?)?.filterIsInstance<Element>()?.forEach { child ->
      add(child.text.resolveInBasePath())
    }
  }

  private fun String.resolveInBasePath(): File {
    val relativePath = File(this)
    return if (relativePath.isAbsolute) {
      relativePath
    } else {
      // Example: with basePath /work/sln, ../lib resolves to /work/lib after normalizing.
      File(basePath, this).normalize()
    }
  }

  // Moves explicit includes outside the solution directory to the attached folders
  private fun Snapshot.attachOutsideIncludes(project: Project): Snapshot {
    // Collects the includes for which the strict isAncestor check returns false, the solution
    // directory itself among them; these leave explicitIncludes and join attachedFolders.
    val insideFiles = mutableListOf<File>()
    val basePath = project.getSolutionDirectory()

    for (explicitInclude in explicitIncludes) {
      if (!VfsUtil.isAncestor(basePath, explicitInclude, true)) {
        insideFiles.add(explicitInclude)
      }
    }

    var includes = explicitIncludes
    var folders = attachedFolders
    for (insideFile in insideFiles) {
      includes = includes.remove(insideFile)
      folders = folders.add(insideFile)
    }
    // copy keeps the excludes and, like any Snapshot creation, draws a new version.
    return copy(attachedFolders = folders, explicitIncludes = includes)
  }

  /**
   * Reads state stored under an older component name in the same file and merges it; a null
   * getState writes nothing back under that name.
   */
  @State(name = "ContentModelUserStore", storages = [Storage("indexLayout.xml")])
  class LegacyStoreIntegrator1(private val project: Project) : PersistentStateComponent<Element> {
    override fun getState(): Element? = null
    override fun loadState(state: Element) {
      getInstance(project).migrateState(state)
    }
  }

  @State(name = "WorkspaceUserModelUpdater", storages = [Storage("indexLayout.xml")])
  class LegacyStoreIntegrator2(private val project: Project) : PersistentStateComponent<Element> {
    override fun getState(): Element? = null
    override fun loadState(state: Element) {
      getInstance(project).migrateState(state)
    }
  }

}
