// Stand-in for the generated protocol models that describe the nodes of the solution's project model.
package com.jetbrains.rider.model

abstract class RdProjectModelItemLocation
class RdCustomLocation(val customLocation: String) : RdProjectModelItemLocation()

abstract class RdProjectModelItemDescriptor(val name: String, val location: RdProjectModelItemLocation? = null)

class RdSolutionDescriptor(name: String, val isVirtual: Boolean = false) : RdProjectModelItemDescriptor(name)
class RdSolutionFolderDescriptor(name: String) : RdProjectModelItemDescriptor(name)
class RdProjectDescriptor(name: String, val directoryBased: Boolean = false, location: RdProjectModelItemLocation? = null) : RdProjectModelItemDescriptor(name, location)
class RdUnloadProjectDescriptor(name: String, val directoryBased: Boolean = false) : RdProjectModelItemDescriptor(name)
class RdProjectFolderDescriptor(name: String) : RdProjectModelItemDescriptor(name)
class RdProjectFileDescriptor(name: String, val buildAction: String? = null) : RdProjectModelItemDescriptor(name)
class RdImportDescriptor(name: String, val isUserImport: Boolean = false) : RdProjectModelItemDescriptor(name)
