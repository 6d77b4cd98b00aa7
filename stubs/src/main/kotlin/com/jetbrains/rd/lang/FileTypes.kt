// Stand-in for the protocol platform's file-type conversion: a model file type to the platform's registered file type.
package com.jetbrains.rd.lang

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.jetbrains.codeWithMe.model.RdFileType

fun RdFileType.fromModel(): FileType? = FileTypeManager.getInstance().findFileTypeByName(name)
