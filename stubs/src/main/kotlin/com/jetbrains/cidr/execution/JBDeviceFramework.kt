// Stand-in for the native platform's Apple device framework: on this host it cannot load, as there is no Xcode.
package com.jetbrains.cidr.execution

enum class JBDeviceFrameworkError { NO_ERROR, XCODE_NOT_FOUND, JB_DEVICE_FRAMEWORK_LOAD_ERROR, BRIDGE_SERVICE_FILE_ERROR, BRIDGE_SERVICE_PLIST_FILE_ERROR }

class JBDeviceFramework private constructor() {
  /** Why the framework cannot be used: here Xcode is never found unless it is installed. */
  val error: JBDeviceFrameworkError
    get() = if (com.jetbrains.cidr.xcode.Xcode.getInstance().isInstalled) JBDeviceFrameworkError.NO_ERROR else JBDeviceFrameworkError.XCODE_NOT_FOUND

  companion object {
    private val instance = JBDeviceFramework()
    @JvmStatic fun getInstance(): JBDeviceFramework = instance
  }
}
