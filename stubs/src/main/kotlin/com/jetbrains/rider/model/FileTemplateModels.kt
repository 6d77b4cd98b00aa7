// Stand-in for the generated protocol model of the backend's "new file" templates.
package com.jetbrains.rider.model

/** A file template of the backend: its id, the name shown, and the file name a new file gets by default. */
data class RdFileTemplate(val id: String, val name: String, val defaultFileName: String, val description: String = "")
