/*
 * Has the simulation helper generate a test file of the requested size and returns that file to
 * the suspending caller.
 */
package com.jetbrains.thinclient.actions.internal

import com.jetbrains.rd.platform.codeWithMe.demo.FileTransferSimulation
import java.io.File

internal class FrontendFileTransferSimulationLaunchTransfer1_file1(private val fileSize: Long) {

    suspend fun invokeSuspend(): File {
        return FileTransferSimulation.generateTestFile(fileSize)
    }
}
