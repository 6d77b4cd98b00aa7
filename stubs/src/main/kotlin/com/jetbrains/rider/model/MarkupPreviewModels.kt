// Stand-in for the generated protocol model of markup (XAML) previews: which platform renders a document's preview.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdDocumentId
import com.jetbrains.rd.ide.model.Solution

enum class PreviewPlatformKind { Unknown, Wpf, Avalonia, Uwp, WinUI, Maui, Xamarin }

class MarkupPreviewModel {
  val getPreviewPlatform = RdCall<RdDocumentId, PreviewPlatformKind>("getPreviewPlatform")
}

val Solution.markupPreviewModel: MarkupPreviewModel
  get() = getOrCreateExtension(MarkupPreviewModel::class.java) { MarkupPreviewModel() }
