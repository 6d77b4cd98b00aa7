// Stand-in for the generated protocol models of the .NET runtimes that the backend finds loaded in a process.
package com.jetbrains.rider.model

/** A runtime loaded in a process, with its version (empty when unknown). */
abstract class ProcessRuntimeInformation(val version: String)

class DesktopClrRuntime(version: String) : ProcessRuntimeInformation(version)

class GenericCoreClrRuntime(version: String) : ProcessRuntimeInformation(version) {
  constructor() : this("")
}

class UwpCoreClrRuntime(version: String) : ProcessRuntimeInformation(version)

class MonoRuntime(version: String) : ProcessRuntimeInformation(version)
