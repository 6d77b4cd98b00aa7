/*
 * Common base type for the iOS device kinds, with localized names.
 */
package com.jetbrains.rider.run.multiPlatform.ios.devices

import com.jetbrains.rider.run.devices.DeviceKind
import org.jetbrains.annotations.Nls

abstract class IOSDeviceKind(@Nls name: String, @Nls categoryName: String): DeviceKind(name, categoryName)
