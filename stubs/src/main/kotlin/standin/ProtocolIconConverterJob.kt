// Stand-in host: converts the project's first image file with a registered protocol icon converter, to a model and back.
package standin

import com.intellij.ide.ImageIconData
import com.intellij.ide.ProjectFileIcon
import com.intellij.openapi.project.Project
import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.UrlImageDataLoader
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import com.jetbrains.rd.util.string.printToString
import java.io.File
import java.lang.reflect.ParameterizedType
import javax.swing.Icon

object ProtocolIconConverterJob : JobKind(ProtocolIconConverter.EP_NAME.name, "protocolIconConverter") {
  @Suppress("UNCHECKED_CAST")
  override fun run(project: Project, reg: Registration): String {
    val converter = ExtensionInstances.instance(reg) as ProtocolIconConverter<Icon, IconModel>
    val iconClass = converter.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().first().actualTypeArguments[0] as Class<*>
    val file = File(project.basePath!!).walk().filter { it.isFile && it.extension.lowercase() in setOf("png", "svg") }.sortedBy { it.path }.firstOrNull()
               ?: return "no .png or .svg file in ${project.basePath} to convert"
    val icon: Icon = when {
      iconClass.isAssignableFrom(ProjectFileIcon::class.java) -> ProjectFileIcon(ImageIconData(file.toPath(), 16))
      iconClass.isAssignableFrom(CachedImageIcon::class.java) -> CachedImageIcon(UrlImageDataLoader(file.toURI().toURL(), file.path))
      else -> return "${converter.javaClass.simpleName} converts ${iconClass.simpleName} icons; this host makes none"
    }
    val registry = ProtocolIconRegistry()
    val model = converter.createModel(icon, registry) ?: return "${file.name}: no model"
    val back = converter.createIcon(model, registry)
    return "${file.name} -> ${model.printToString()} -> ${back.javaClass.simpleName} ${back.iconWidth}x${back.iconHeight}"
  }
}
