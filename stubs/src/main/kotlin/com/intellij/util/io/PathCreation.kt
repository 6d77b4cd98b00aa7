// Stand-in for the platform's path helper that makes a folder with its parents.
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path

fun Path.createDirectories(): Path = Files.createDirectories(this)
