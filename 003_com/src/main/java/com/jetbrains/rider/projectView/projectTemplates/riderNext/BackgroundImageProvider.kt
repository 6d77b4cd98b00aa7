/*
 * Loads a bundled SVG that matches the current theme and paints it as a temporary background on a
 * dialog's root pane. setBackgroundImageToDialog chooses dark or light from the look and feel, and
 * getImage checks the new UI and a registry flag. getImage then runs loadSvgImage as a background
 * computation bounded by a timeout. loadSvgImage logs IO errors and cancellation, and when no
 * image results the dialog is left unchanged.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

import com.intellij.ide.ui.LafManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.util.BackgroundTaskUtil
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.wm.impl.IdeBackgroundUtil
import com.intellij.openapi.wm.impl.OnboardingBackgroundImageProviderBase
import com.intellij.ui.ExperimentalUI
import com.intellij.util.SVGLoader
import com.intellij.util.ui.JBInsets
import java.awt.Image
import java.io.IOException
import java.net.URL

@Suppress("UnstableApiUsage")
internal object BackgroundImageProvider {
  private val LOG = Logger.getInstance(OnboardingBackgroundImageProviderBase::class.java)

  private const val LOADING_TIMEOUT_MILLIS = 300L

  private val isLongTimeoutEnabled
    get() = Registry.`is`("ide.onboarding.background.use.long.timeout", true)

  fun getImageUrl(isDark: Boolean): URL? {
    return javaClass.getResource(if (isDark) "/images/nextNewSolutionWizard-dark.svg" else "/images/nextNewSolutionWizard-light.svg")
  }

  fun isAvailable(): Boolean {
    return ExperimentalUI.isNewUI() && Registry.`is`("ide.onboarding.background.enabled", true)
  }

  fun getImage(isDark: Boolean): Image? {
    val imageUrl = getImageUrl(isDark)
    if (imageUrl == null) return null

    return imageUrl.takeIf { isAvailable() && it.path.endsWith(".svg") }?.let { url ->
      val timeout = if (isLongTimeoutEnabled) 30000L else LOADING_TIMEOUT_MILLIS
      BackgroundTaskUtil.tryComputeFast({ indicator -> loadSvgImage(url, timeout, indicator) }, timeout)
    }
  }

  fun setBackgroundImageToDialog(dialog: DialogWrapper) {
    // If the look and feel reports no theme, the dark image is used.
    val isDark = LafManager.getInstance().currentUIThemeLookAndFeel?.isDark ?: true
    val image = getImage(isDark) ?: return
    // Because the transform is tied to dialog.disposable, it goes away when the dialog is
    // disposed.
    IdeBackgroundUtil.createTemporaryBackgroundTransform(
      dialog.rootPane,
      image,
      IdeBackgroundUtil.Fill.SCALE,
      IdeBackgroundUtil.Anchor.CENTER,
      1f,
      JBInsets.emptyInsets(),
      dialog.disposable
    )
    // Repaints so the new background shows at once.
    dialog.rootPane.repaint()
  }

  private fun loadSvgImage(url: URL, timeout: Long, indicator: ProgressIndicator): Image? {
    return try {
      SVGLoader.load(url, 1f)
    }
    catch (e: IOException) {
      LOG.warn("Onboarding image loading failed: $e")
      null
    }
    finally {
      // This runs after both success and failure, and a canceled indicator is logged as having
      // exceeded the timeout.
      if (indicator.isCanceled) {
        LOG.warn("Onboarding image loading failed: it took longer than $timeout ms")
      }
    }
  }
}
