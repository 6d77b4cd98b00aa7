/*
 * Supplies image data for a CachedImageIcon in two ways. When a local loader exists, it delegates
 * everything to it. Otherwise it decodes the bytes shipped in an ImageIconModel. For each image
 * descriptor, it finds the source whose path matches the descriptor's transformed path, and
 * decodes it as SVG or raster. The first one that decodes is returned, and a failure yields null.
 */
package com.jetbrains.rd.ui.icons.converters

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.ui.icons.EmptyImageDataLoaderDescriptor
import com.intellij.ui.icons.IconTransform
import com.intellij.ui.icons.ImageDataLoader
import com.intellij.ui.icons.LoadIconParameters
import com.intellij.ui.icons.convertImage
import com.intellij.ui.icons.getImageDescriptors
import com.intellij.ui.icons.loadRasterImage
import com.intellij.ui.scale.ScaleContext
import com.intellij.ui.svg.SvgCacheClassifier
import com.intellij.ui.svg.loadSvg
import com.jetbrains.rd.ide.model.ImageIconModel
import java.awt.Image
import java.io.IOException
import java.util.concurrent.CancellationException

class ProtocolImageDataLoader(
  private val model: ImageIconModel,
  private val localLoader: ImageDataLoader?,
) : ImageDataLoader {
  /**
   * url and coords exist only through the local loader; without one they are null.
   */
  override val url = localLoader?.url

  override fun loadImage(parameters: LoadIconParameters, scaleContext: ScaleContext): Image? {
    // Shipped bytes are used only when there is no local loader or it returns null.
    return localLoader?.loadImage(parameters, scaleContext) ?: loadSourceImage(scaleContext, parameters)
  }

  override val path: String
    get() = localLoader?.path ?: model.wrapper.path

  override val coords
    get() = localLoader?.coords

  override fun patch(transform: IconTransform): ImageDataLoader? {
    // Patching needs a local loader; without one null is returned, and a patched result is wrapped
    // again with the same model.
    return localLoader?.patch(transform)?.let { ProtocolImageDataLoader(model, it) }
  }

  override fun isMyClassLoader(classLoader: ClassLoader) = localLoader?.isMyClassLoader(classLoader) ?: false

  /**
   * Always the empty descriptor, so the model's bytes are never serialized by this loader.
   */
  override fun serializeToByteArray(): EmptyImageDataLoaderDescriptor {
    return EmptyImageDataLoaderDescriptor
  }

  private fun loadSourceImage(ctx: ScaleContext, parameters: LoadIconParameters): Image? {
    val result = runCatching<Image?> {
      val originalPath = model.wrapper.path
      // Text after the last dot is the extension, and a missing extension means SVG. For example
      // "icons/run.png" gives "icons/run" and "png", while "icons/run" gives "icons/run" and
      // "svg".
      val pathWithoutExt = originalPath.lastIndexOf('.').let { idx -> if (idx == -1) originalPath else originalPath.substring(0, idx) }
      val ext = originalPath.lastIndexOf('.').let { idx -> if (idx == -1) "svg" else originalPath.substring(idx + 1) }
      // Descriptor order decides which variant, such as dark, stroke or scale, is preferred.
      for (desc in getImageDescriptors(originalPath, parameters.isDark, parameters.isStroke, ctx)) {
        try {
          val calledPath = desc.pathTransform(pathWithoutExt, ext)
          // The transformed path must equal a source's path exactly; variants with no matching
          // source or no body are skipped.
          val source = model.wrapper.sources.find { it.path == calledPath } ?: continue
          val body = source.body ?: continue
          val image = body.inputStream().use { inputStream ->
            if (desc.isSvg) {
              loadSvg(source.path, inputStream, desc.scale, SvgCacheClassifier(desc.scale, parameters.isDark, parameters.isStroke), parameters.colorPatcher)
            } else {
              loadRasterImage(inputStream)
            }
          }
          // Returns the first descriptor that decodes.
          return convertImage(image, parameters.filters, ctx, !desc.isSvg, desc.scale)
        } catch (e: IOException) {
          //try next sizes/paths
        }
      }
      // Reached when no descriptor matched or decoded.
      LOG.warn("Unable to create an image for icon " + originalPath)
      null
    }

    // Cancellation is rethrown so that it reaches the caller; any other failure is logged and
    // results in null.
    result.exceptionOrNull()?.let { e ->
      if (e is ProcessCanceledException || e is CancellationException) {
        throw e
      }

      LOG.error("Path " + model.wrapper.path + ". Exception " + e)
    }

    return result.getOrNull()
  }

  /**
   * Flags come from the shipped model, not from the local loader.
   */
  fun getFlags() = model.wrapper.flags

  override fun toString(): String {
    return "ProtocolImageDataLoader(originalPath='${model.wrapper.path}', initialScale=`${model.initialScale}` flags=${getFlags()}, sources=${model.wrapper.sources.map { it.path }}, localLoader=$localLoader)"
  }
  
  companion object {
    val LOG = Logger.getInstance(ProtocolImageDataLoader::class.java)
  }
}
