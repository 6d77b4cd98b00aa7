package com.jetbrains.rider.environmentSetup

import com.intellij.openapi.util.SystemInfo
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory

/** A part of the development environment (an SDK, a workload) that the setup step checks and offers to install. */
interface EnvironmentComponent {
    /** The component's id in the analyzer's report and in the updates file. */
    val id: String
    val presentableName: String
}

private fun readComponents(file: File?): Map<String, Element> {
    if (file == null || !file.isFile || file.length() == 0L) return emptyMap()
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).documentElement
    val nodes = root.getElementsByTagName("Component")
    return (0 until nodes.length).map { nodes.item(it) as Element }.associateBy { it.getAttribute("Id") }
}

/** What the environment analyzer found installed on this machine ([error] when it could not run). */
class ComponentsLocalReader(val file: File?, val error: Throwable?) {
    private val components = readComponents(file)

    fun installedVersion(id: String): String? = components[id]?.getAttribute("Version")?.ifEmpty { null }
}

/** The latest versions and download addresses published for the components ([error] when the file could not be fetched). */
class ComponentsUpdatesReader(val file: File?, val error: Throwable?) {
    private val components = readComponents(file)

    fun latestVersion(id: String): String? = components[id]?.getAttribute("Version")?.ifEmpty { null }
    fun downloadUrl(id: String): String? = components[id]?.getAttribute("Url")?.ifEmpty { null }
}

abstract class SingleEnvironmentComponent(
    protected val localReader: ComponentsLocalReader,
    protected val remoteReader: ComponentsUpdatesReader,
) : EnvironmentComponent {
    abstract fun supportedByOS(): Boolean

    val installedVersion: String? get() = localReader.installedVersion(id)
    val latestVersion: String? get() = remoteReader.latestVersion(id)
    val isInstalled: Boolean get() = installedVersion != null

    override fun toString(): String = "$id(installed=$installedVersion, latest=$latestVersion)"
}

