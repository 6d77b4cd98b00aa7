/*
 * Supplies What's New content by loading the inherited resourceName through this class's own class
 * loader.
 */
package com.jetbrains.rider.customization.backend

import com.intellij.platform.whatsNew.ContentSource
import com.intellij.platform.whatsNew.ResourceContentSource
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider

class RiderWhatsNewContentProvider : WhatsNewInVisionContentProvider() {
    override fun getResource(): ContentSource {
        // This class's loader makes the lookup search the resources packaged alongside this class.
        val classLoader = javaClass.classLoader
        return ResourceContentSource(classLoader, resourceName)
    }
}
