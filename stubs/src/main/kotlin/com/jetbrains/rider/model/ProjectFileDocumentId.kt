// Stand-in for the generated protocol model of a document that is a file of a project: the project model node's id and the file's path.
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.RdDocumentId

data class RdProjectFileDocumentId(val projectModelElementId: Int, val filePath: String) : RdDocumentId()
