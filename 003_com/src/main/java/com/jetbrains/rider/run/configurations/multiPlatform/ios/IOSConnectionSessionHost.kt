package com.jetbrains.rider.run.configurations.multiPlatform.ios

import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers.RemoteMacAgent
import com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers.RemoteMacLocalAgent
import com.jetbrains.rider.run.configurations.multiPlatform.ios.connectDialogs.servers.RemoteMacRemoteAgent
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSLocalSessionHandler
import com.jetbrains.rider.run.multiPlatform.ios.sessions.IOSSessionHandler

/**
 * The project's connection to the Mac that deploys Apple-platform apps. On a Mac, this machine is
 * connected from the start. Remote Mac agents are not reached from here: connecting to one fails.
 */
@Service(Service.Level.PROJECT)
class IOSConnectionSessionHost(private val project: Project) {
    companion object {
        private val logger = Logger.getInstance(IOSConnectionSessionHost::class.java)

        const val localMachineName = "localhost"

        fun getInstance(project: Project): IOSConnectionSessionHost = project.getService(IOSConnectionSessionHost::class.java)
    }

    val activeConnection: IProperty<IOSSessionHandler?> = Property(if (SystemInfo.isMac) IOSLocalSessionHandler() else null)

    val activeSessionHandler: IOSSessionHandler? get() = activeConnection.value

    val remoteHosts: MutableList<String> = mutableListOf()

    val agents: List<RemoteMacAgent> get() = listOf(RemoteMacLocalAgent(this)) + remoteHosts.map { RemoteMacRemoteAgent(it, this) }

    fun setActiveLocalSession(): Boolean {
        if (activeConnection.value !is IOSLocalSessionHandler) activeConnection.set(IOSLocalSessionHandler())
        return true
    }

    fun trySetActiveRemoteSession(hostName: String): Boolean {
        logger.warn("Cannot connect to the Mac agent on $hostName: remote Mac agents are not reachable from this machine")
        return false
    }
}
