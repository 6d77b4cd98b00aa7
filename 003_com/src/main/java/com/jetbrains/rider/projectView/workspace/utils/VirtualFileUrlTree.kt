package com.jetbrains.rider.projectView.workspace.utils

import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import com.intellij.platform.workspace.storage.url.isEqualOrParentOf

interface ImmutableVirtualFileUrlTree {
    fun collectUnder(root: VirtualFileUrl): List<VirtualFileUrl>
}

class VirtualFileUrlTree : ImmutableVirtualFileUrlTree {
    private val urls = LinkedHashSet<VirtualFileUrl>()

    fun add(url: VirtualFileUrl) {
        urls += url
    }

    override fun collectUnder(root: VirtualFileUrl): List<VirtualFileUrl> = urls.filter { root.isEqualOrParentOf(it) }
}
