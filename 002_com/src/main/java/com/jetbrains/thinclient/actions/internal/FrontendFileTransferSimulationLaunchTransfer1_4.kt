/*
 * Deletes the held file and ignores whether the deletion succeeded.
 */
package com.jetbrains.thinclient.actions.internal

import java.io.File

internal class FrontendFileTransferSimulationLaunchTransfer1_4(private val file: File) {

    fun invokeSuspend() {
        file.delete()
    }
}
