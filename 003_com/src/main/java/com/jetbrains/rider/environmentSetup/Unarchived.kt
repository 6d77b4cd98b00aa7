/*
 * Extracts the receiver file with EnvironmentSetupUtils, returning the result through an identity
 * lambda.
 */
package com.jetbrains.rider.environmentSetup

import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import java.io.File

suspend fun File.unarchived(): File {
    return EnvironmentSetupUtils.extract(this, false) { it }
}
