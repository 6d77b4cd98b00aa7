package com.jetbrains.rider.multiPlatform.xcAssets.assetFolder

import com.intellij.openapi.vfs.VirtualFile

/** A folder of an asset catalog (an .imageset, .appiconset ...) and the files in it. */
class XcAssetFolder(val root: VirtualFile) {
  /** The file named [name] in this folder, if it is there. */
  fun searchExistedFile(name: String): VirtualFile? = root.findChild(name)?.takeIf { !it.isDirectory }
}
