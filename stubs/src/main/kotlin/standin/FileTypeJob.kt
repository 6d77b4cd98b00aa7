// Stand-in host: looks up a registered file type as the editor does for a file name, and prints what it is.
package standin

import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project

/** The file name asked about is "file.<first registered extension>", or the setting standin.fileType.name. */
object FileTypeJob : JobKind("com.intellij.fileType", "fileType") {
  override fun id(reg: Registration): String = prefix + ":" + (reg.attributes["name"] ?: reg.implementation!!.substringAfterLast('.'))

  override fun run(project: Project, reg: Registration): String {
    val extension = reg.attributes["extensions"]?.split(';')?.firstOrNull { it.isNotBlank() } ?: return "file type without extensions"
    val fileName = System.getProperty("standin.fileType.name") ?: "file.$extension"
    val type = FileTypeManager.getInstance().getFileTypeByFileName(fileName)
    val language = (type as? LanguageFileType)?.language?.id ?: "none"
    return "'$fileName' is of type ${type.name} (${type.description}), default extension '${type.defaultExtension}', language $language"
  }
}
