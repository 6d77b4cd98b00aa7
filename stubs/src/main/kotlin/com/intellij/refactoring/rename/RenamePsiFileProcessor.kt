// Stand-in for the platform's RenamePsiFileProcessor: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.refactoring.rename

class RenamePsiFileProcessor
