/*
 * Asks the shared simulation API instance to start a simulated transfer with the given file name
 * and size, passing false as its first argument.
 */
package com.jetbrains.thinclient.actions.internal

import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulationApi

internal class FrontendFileTransferSimulationLaunchTransfer1_3(private val fileName: String,
                                                               private val fileSize: Long) {

    suspend fun invokeSuspend() {
        FileTransferSimulationApi.getInstance().launchTransfer(false, fileName, fileSize)
    }
}
