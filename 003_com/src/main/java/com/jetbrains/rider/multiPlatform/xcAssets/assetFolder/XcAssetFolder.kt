package com.jetbrains.rider.multiPlatform.xcAssets.assetFolder

import com.intellij.openapi.vfs.VirtualFile

class XcAssetFolder(val root: VirtualFile) {
  fun searchExistedFile(name: String): VirtualFile? = root.findChild(name)?.takeIf { !it.isDirectory }
}
