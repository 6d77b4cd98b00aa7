// Stand-in for the protocol platform's icon conversion: converters between icons and icon models, and the registry that caches both.
package com.jetbrains.rd.ui.icons

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.IconModel
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.swing.Icon

/** Converts icons of one class to models of one class and back. */
interface ProtocolIconConverter<TIcon : Icon, TModel : IconModel> {
  fun createIcon(model: TModel, registry: ProtocolIconRegistry): Icon
  fun createModel(icon: TIcon, registry: ProtocolIconRegistry): IconModel?

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<ProtocolIconConverter<*, *>>("com.intellij.rdclient.protocolIconConverter")
  }
}

/** Icons by their identity and models by their icon, made once; converters found by the classes they name. */
class ProtocolIconRegistry {
  private val icons = ConcurrentHashMap<Long, Icon>()
  private val models = ConcurrentHashMap<Icon, IconModel>()
  private val nextId = AtomicLong()

  fun cacheIcon(identity: Long, create: (Long) -> Icon): Icon = icons.computeIfAbsent(identity) { create(it) }
  fun cacheModel(icon: Icon, create: (Long) -> IconModel): IconModel = models.computeIfAbsent(icon) { create(nextId.incrementAndGet()) }

  private fun typeArgs(converter: Any): List<Class<*>> =
    converter.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().firstOrNull { it.rawType == ProtocolIconConverter::class.java }
      ?.actualTypeArguments?.map { (it as? Class<*>) ?: ((it as? ParameterizedType)?.rawType as? Class<*>) ?: Any::class.java } ?: emptyList()

  @Suppress("UNCHECKED_CAST")
  fun toIcon(model: IconModel): Icon? {
    val converter = ProtocolIconConverter.EP_NAME.extensionList.firstOrNull { typeArgs(it).getOrNull(1)?.isInstance(model) == true } ?: return null
    return (converter as ProtocolIconConverter<Icon, IconModel>).createIcon(model, this)
  }

  @Suppress("UNCHECKED_CAST")
  fun toModel(icon: Icon): IconModel? {
    val converter = ProtocolIconConverter.EP_NAME.extensionList.firstOrNull { typeArgs(it).getOrNull(0)?.isInstance(icon) == true } ?: return null
    return (converter as ProtocolIconConverter<Icon, IconModel>).createModel(icon, this)
  }

  companion object {
    private val registry = ProtocolIconRegistry()
    @JvmStatic fun getInstance(): ProtocolIconRegistry = registry
  }
}

/** The model of an icon that no converter takes: it carries the icon itself, for this side to read back. */
class LocalIconModel(val icon: Icon) : IconModel() {
  override fun print(printer: com.jetbrains.rd.util.string.PrettyPrinter) { printer.print("LocalIconModel($icon)") }
  override fun equals(other: Any?): Boolean = other is LocalIconModel && other.icon == icon
  override fun hashCode(): Int = icon.hashCode()
}

/** The icon of the model, made by the converter of its class; an empty icon when none converts it. */
fun IconModel.fromModel(): Icon = (this as? LocalIconModel)?.icon ?: ProtocolIconRegistry.getInstance().toIcon(this) ?: com.intellij.util.ui.EmptyIcon.create(16)

fun Icon.toModel(): IconModel = ProtocolIconRegistry.getInstance().toModel(this) ?: LocalIconModel(this)
