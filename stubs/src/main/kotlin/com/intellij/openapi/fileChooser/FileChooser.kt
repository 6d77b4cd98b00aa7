// Stand-in for the platform's file choosers: a descriptor of what may be chosen; with no one to choose, the run names the file (-Dstandin.fileChooser=<path>, relative to the project folder).
package com.intellij.openapi.fileChooser

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Path

open class FileChooserDescriptor(
  val isChooseFiles: Boolean = true,
  val isChooseFolders: Boolean = false,
  isChooseJars: Boolean = false,
  isChooseJarsAsFiles: Boolean = false,
  isChooseJarContents: Boolean = false,
  isChooseMultiple: Boolean = false,
) : UserDataHolderBase() {
  var title: String? = null
  var description: String? = null
  val roots = ArrayList<VirtualFile>()
  fun withHideIgnored(hide: Boolean) = this
  /** True when [file] may be chosen: a folder when folders are, a file when files are. */
  open fun isFileSelectable(file: VirtualFile?): Boolean = file != null && (if (file.isDirectory) isChooseFolders else isChooseFiles)
}

object FileChooserDescriptorFactory {
  @JvmStatic fun createSingleFolderDescriptor() = FileChooserDescriptor(false, true, false, false, false, false)
  @JvmStatic fun createSingleFileNoJarsDescriptor() = FileChooserDescriptor(true, false, false, false, false, false)
}

class FileSaverDescriptor(val title: String, val description: String, vararg val extensions: String)

/** The saved file, as a file and as a virtual file once it exists. */
class VirtualFileWrapper(val file: File) {
  val virtualFile: VirtualFile? get() = com.intellij.openapi.vfs.LocalFileSystem.findFileByIoFile(file)
}

interface FileSaverDialog {
  fun save(baseDir: Path?, filename: String?): VirtualFileWrapper?
}

interface PathChooserDialog {
  companion object {
    @JvmField val PREFER_LAST_OVER_EXPLICIT: Key<Boolean> = Key.create("PREFER_LAST_OVER_EXPLICIT")
  }
}

/** The file the run chooses, the setting standin.fileChooser (a path, relative to the project folder when there is one); null when unset. */
private fun chosenByRun(project: Project?): File? =
  System.getProperty("standin.fileChooser")?.let { File(it) }?.let { if (it.isAbsolute || project?.basePath == null) it else File(project.basePath, it.path) }

class FileChooserFactory {
  /** Saves to the file the run names; unset, the offered name in the offered folder is kept, as pressing Save does. */
  fun createSaveFileDialog(descriptor: FileSaverDescriptor, project: Project?): FileSaverDialog = object : FileSaverDialog {
    override fun save(baseDir: Path?, filename: String?): VirtualFileWrapper? =
      (chosenByRun(project) ?: filename?.let { name -> baseDir?.resolve(name)?.toFile() })?.let { VirtualFileWrapper(it) }
  }

  companion object {
    private val instance = FileChooserFactory()
    @JvmStatic fun getInstance(): FileChooserFactory = instance
  }
}

object FileChooser {
  /** Calls [callback] with the chosen file, if one is chosen and [descriptor] allows it. */
  @JvmStatic fun chooseFile(descriptor: FileChooserDescriptor, project: Project?, toSelect: VirtualFile?, callback: (VirtualFile) -> Unit) {
    val file = chosenByRun(project)?.let { com.intellij.openapi.vfs.LocalFileSystem.findFileByIoFile(it) } ?: return
    if (descriptor.isFileSelectable(file)) callback(file)
  }
}
