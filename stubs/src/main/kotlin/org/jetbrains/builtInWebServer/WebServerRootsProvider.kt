// Stand-in for the platform's WebServerRootsProvider: named by the IDE's set-up, which takes it out of its extension point.
package org.jetbrains.builtInWebServer

import com.intellij.openapi.extensions.ExtensionPointName

abstract class WebServerRootsProvider {
  companion object {
    @JvmField val EP_NAME = ExtensionPointName<WebServerRootsProvider>("org.jetbrains.webServerRootsProvider")
  }
}
