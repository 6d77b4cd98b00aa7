// Stand-in for the platform's background images of windows: an image kept on a root pane until a disposable ends.
package com.intellij.openapi.wm.impl

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.awt.Image
import java.awt.Insets
import javax.swing.JComponent

object IdeBackgroundUtil {
  /** Marks a component that the background is not painted under. */
  @JvmField val NO_BACKGROUND: Key<Boolean> = Key.create("ide.background.no.background")
  /** The background a component holds (see [createTemporaryBackgroundTransform]). */
  @JvmField val BACKGROUND_IMAGE: Key<Image> = Key.create("ide.background.image")

  enum class Fill { PLAIN, SCALE }
  enum class Anchor { CENTER }

  /** Paints [image] behind [root] until [disposable] is disposed. */
  @JvmStatic fun createTemporaryBackgroundTransform(root: JComponent, image: Image, fill: Fill, anchor: Anchor, alpha: Float,
                                                    insets: Insets, disposable: Disposable) {
    root.putClientProperty(BACKGROUND_IMAGE, image)
    Disposer.register(disposable, Disposable { root.putClientProperty(BACKGROUND_IMAGE, null) })
  }
}

/** The base of the providers of the welcome wizard's background image. */
abstract class OnboardingBackgroundImageProviderBase
