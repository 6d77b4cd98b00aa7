// Stand-in for the platform's CopyFilesOrDirectoriesHandler: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.refactoring.copy

class CopyFilesOrDirectoriesHandler : CopyHandlerDelegate
