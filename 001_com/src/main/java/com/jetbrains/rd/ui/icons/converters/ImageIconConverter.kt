/*
 * Converts image icons to protocol models and back, using the registry's caches so that each icon
 * or identity is built once. On the way out, createModel caches a base model holding the icon's
 * path, flags and the bytes of its file variants. It then adds the icon's own scale and color
 * filter in a fresh model, so the cached model never carries them. On the way in, createIcon
 * prefers an icon found locally by path. Otherwise it caches a CachedImageIcon that decodes the
 * shipped bytes, then applies the model's scale and color filter.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.icons.AllIcons
import com.intellij.openapi.util.IconLoader
import com.intellij.ui.icons.CachedImageIcon
import com.intellij.ui.icons.createImageDescriptorList
import com.intellij.util.IconUtil
import com.intellij.util.ColorFilter
import com.intellij.util.io.URLUtil
import com.intellij.openapi.util.io.FileUtilRt
import com.jetbrains.rd.ide.model.ColorFilterModel
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.IconSource
import com.jetbrains.rd.ide.model.ImageIconInternWrapper
import com.jetbrains.rd.ide.model.ImageIconModel
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.platform.colors.toModel
import com.jetbrains.rd.ui.icons.ProtocolIconConverter
import com.jetbrains.rd.ui.icons.ProtocolIconRegistry
import java.io.IOException
import java.net.URL
import javax.swing.Icon

class ImageIconConverter : ProtocolIconConverter<CachedImageIcon, ImageIconModel> {
  override fun createIcon(model: ImageIconModel, registry: ProtocolIconRegistry): Icon {
    // Local lookup by the model's path, resolved against the AllIcons class; a null result means
    // the icon must come from the shipped sources alone.
    val icon = IconLoader.findIcon(model.wrapper.path, AllIcons::class.java, false, false)
    // A local icon of any other type is returned unchanged, skipping the cache, scaling and color
    // filter.
    if (icon != null && icon !is CachedImageIcon) {
      return icon
    }

    // The cache is keyed by the wrapper identity. The local CachedImageIcon, if any, is passed
    // along so that its loader is tried before the shipped bytes.
    val cached = registry.cacheIcon(model.wrapper.identity) { createCachedIcon(model, icon, it) }
    // Scaling applies only when the model has initialScale and the cached icon is a
    // CachedImageIcon; colorizing then runs on that result.
    val other = cached
      .let { icon -> model.initialScale?.let { (icon as? CachedImageIcon)?.scale(it) } ?: icon }
      .let { icon -> model.colorFilter?.let { IconUtil.colorize(icon, it.color.toColor(), it.keepGray) } ?: icon }

    return other
  }

  override fun createModel(icon: CachedImageIcon, registry: ProtocolIconRegistry): IconModel? {
    val model = registry.cacheModel(icon) { createImageIconModel(icon, it) }
    // Values of any other model type from the cache are passed through without adding scale or
    // filter.
    if (model !is ImageIconModel) return model
    val initialScale = icon.objScale
    val colorFilter = icon.localFilterSupplier?.filter as? ColorFilter
    val filterModel = colorFilter?.let { filter -> ColorFilterModel(filter.color.toModel(), filter.keepGray) }
    // With neither scale nor filter, the cached instance itself is returned; otherwise a new model
    // shares its wrapper.
    if (initialScale == null && filterModel == null) return model
    return ImageIconModel(model.wrapper, initialScale?.toFloat(), filterModel)
  }

  private fun createCachedIcon(
    model: ImageIconModel,
    icon: Icon?,
    @Suppress("UNUSED_PARAMETER") identity: Long
  ): Icon {
    return CachedImageIcon(ProtocolImageDataLoader(model, (icon as? CachedImageIcon)?.originalLoader))
  }

  private fun createImageIconModel(icon: CachedImageIcon, id: Long): IconModel {
    // expUIPath takes precedence over originalPath, and the URL path is the last resort.
    val originalPath = icon.expUIPath ?: icon.originalPath
    val originalUrl = icon.url
     if (logger.isTraceEnabled) {
      logger.trace("originalPath=$originalPath, icon.url.path=${originalUrl?.path}")
    }

    val rawIconPath = originalPath ?: originalUrl?.path
    val iconPathWithoutEnding = rawIconPath?.let { rawPath ->
      URLUtil.splitJarUrl(rawPath)?.second ?: rawPath
    }
    val name = iconPathWithoutEnding?.let { FileUtilRt.getNameWithoutExtension(it) ?: "protocol_icon_no_path" } ?: "protocol_icon_no_path"
    val extension = (iconPathWithoutEnding?.let { FileUtilRt.getExtension(it) ?: "png" } ?: "png")
      .let { ext -> if (ext == "") "svg" else ext }
    if (logger.isTraceEnabled) {
      logger.trace("path=$iconPathWithoutEnding, name=$name, ext=$extension")
    }
    if (originalPath == null) {
      logger.warn("originalPath is null, using $name.$extension as a fallback")
    }

    val origUrlName = originalUrl?.path
    // With no dot, both substring calls return the whole path, for example "/a/run" gives ext
    // "/a/run". "/a/run.svg" gives "svg" and "/a/run".
    val origUrlExt = origUrlName?.substringAfterLast(".")
    val origUrlNameWithoutExt = origUrlName?.substringBeforeLast(".")

    val sources = if (iconPathWithoutEnding != null && origUrlNameWithoutExt != null && origUrlExt != null) {
      // Each descriptor variant maps to two paths: one read from the icon's actual URL location,
      // and one under which the receiving side will look the bytes up.
      createImageDescriptorList(iconPathWithoutEnding, true, true, 1f)
      // TODO: explain why these two transforms are enough for all svg icons
      .map { Pair(it.pathTransform(origUrlNameWithoutExt, origUrlExt), it.pathTransform(name, extension)) }
      .distinct() // no need to load the same icon twice
      .mapNotNull { (localPath, callSidePath) ->
        val urlToLoadFrom = URL(originalUrl!!.protocol, originalUrl.host, originalUrl.port, localPath)
        // Variants that cannot be read are dropped, so sources holds only the files that exist.
        val source = try {
          IconSource(callSidePath, urlToLoadFrom.readBytes())
        } catch (e: IOException) {
          null
        }
        source
      }
    } else {
      emptyList()
    }

    // The model is still returned with empty sources; the receiving side then has only a local
    // loader to fall back on.
    if (sources.isEmpty()) {
      logger.error("Failed to read icon:'$iconPathWithoutEnding'")
    }
    // if iconPathWithoutEnding is null then we don't have any sources to look at
    return ImageIconModel(ImageIconInternWrapper(id, iconPathWithoutEnding ?: "$name.$extension", icon.imageFlags, sources), null)
  }
}
