// Stand-in for the platform's Project: a folder on disk with its own services and message bus.
package com.intellij.openapi.project

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.ServiceStore
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.messages.MessageBus
import standin.Host
import java.io.File

interface Project : ComponentManager {
  val name: String
  val basePath: String?
  val isOpen: Boolean
  val isDefault: Boolean get() = false
  val locationHash: String get() = name
  val projectFilePath: String? get() = basePath
  /** True once the project's components are set up (at once here, as projects open). */
  val isInitialized: Boolean get() = isOpen
  /** Saves the project's settings; this host keeps them in memory, so there is nothing to write. */
  fun save() {}
}

class ProjectImpl(val folder: File) : UserDataHolderBase(), Project {
  private val store = object : ServiceStore({ Host.projectServices }, Service.Level.PROJECT) {
    override val ownerProject: Project get() = this@ProjectImpl
  }
  override val messageBus: MessageBus = MessageBus(com.intellij.openapi.application.ApplicationManager.getApplication().messageBus) { Host.projectListeners }.also { it.project = this }
  override val name: String get() = folder.name
  override val basePath: String get() = folder.absolutePath
  override var isDisposed: Boolean = false
  override val isOpen: Boolean get() = !isDisposed
  override fun <T> getService(serviceClass: Class<T>): T = store.service(serviceClass)
  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = store.ifCreated(serviceClass)
  override fun dispose() { isDisposed = true }
  override fun toString(): String = "Project '$basePath'"
}

object ProjectManager {
  private val open = ArrayList<Project>()

  @JvmStatic fun getInstance(): ProjectManager = this

  @JvmStatic fun getInstanceIfCreated(): ProjectManager? = this

  val openProjects: Array<Project> get() = synchronized(open) { open.toTypedArray() }

  fun getDefaultProject(): Project = openProjects.firstOrNull() ?: error("no open project")
  @get:JvmName("defaultProjectValue") val defaultProject: Project get() = getDefaultProject()

  /** Opens a folder as a project. */
  fun open(folder: File): Project = ProjectImpl(folder.absoluteFile).also { synchronized(open) { open += it } }

  fun close(project: Project) {
    synchronized(open) { open -= project }
    com.intellij.openapi.util.Disposer.dispose(project)
  }
}
