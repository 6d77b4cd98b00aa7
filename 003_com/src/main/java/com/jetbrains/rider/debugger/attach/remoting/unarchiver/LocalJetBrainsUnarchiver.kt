package com.jetbrains.rider.debugger.attach.remoting.unarchiver

import com.jetbrains.rider.CPUKind
import com.jetbrains.rider.RiderEnvironment
import com.jetbrains.rider.util.OSKind
import java.io.File
import java.util.concurrent.TimeUnit

/** The bundled zip unarchiver built for one processor (it keeps file modes that java.util.zip drops). */
class LocalJetBrainsUnarchiver private constructor(val location: File) {
    fun unarchive(zip: File, target: File): Boolean {
        target.mkdirs()
        val process = ProcessBuilder(location.path, "-src", zip.absolutePath).directory(target).redirectErrorStream(true).start()
        process.inputStream.readAllBytes()
        return process.waitFor(100, TimeUnit.SECONDS) && process.exitValue() == 0
    }

    companion object {
        fun create(cpuKind: CPUKind): LocalJetBrainsUnarchiver? {
            val name = "jb_zip_unarchiver_${cpuKind.directoryName}${if (cpuKind.osKind == OSKind.Windows) ".exe" else ""}"
            val file = RiderEnvironment.getBundledFileOrNull("${cpuKind.directoryName}/$name")
                       ?: RiderEnvironment.getBundledFileOrNull(name)
                       ?: return null
            return LocalJetBrainsUnarchiver(file)
        }
    }
}
