// Stand-in for the protocol platform's project component base: keeps the project and a lifetime that ends on disposal.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.project.Project

abstract class ProtocolSubscribedProjectComponent(val project: Project) : LifetimedService() {
  val componentLifetime get() = serviceLifetime
}
