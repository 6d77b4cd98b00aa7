// Stand-in for the platform's FilePackageSetParserExtension: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.psi.search.scope.packageSet

class FilePackageSetParserExtension : PackageSetParserExtension
