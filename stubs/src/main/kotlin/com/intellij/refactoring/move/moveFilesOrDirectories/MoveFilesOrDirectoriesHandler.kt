// Stand-in for the platform's MoveFilesOrDirectoriesHandler: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.refactoring.move.moveFilesOrDirectories

class MoveFilesOrDirectoriesHandler : com.intellij.refactoring.move.MoveHandlerDelegate()
