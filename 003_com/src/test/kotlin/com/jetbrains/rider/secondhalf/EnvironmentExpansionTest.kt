package com.jetbrains.rider.secondhalf

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rider.run.environment.ExecutableParameterProcessor
import com.jetbrains.rider.run.environment.ProjectProcessOptions
import com.jetbrains.rider.run.environment.StringProcessingParameters
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Startup
import java.io.File

/** 003B.J23: MSBuild properties of the project and environment variables in run configuration strings. */
class EnvironmentExpansionTest {
  @TempDir lateinit var folder: File

  @Test
  fun `properties of the project and variables are expanded, missing variables are kept`() {
    val projectFile = File(folder, "App.csproj").apply {
      writeText("<Project Sdk=\"Microsoft.NET.Sdk\"><PropertyGroup><OutputType>Exe</OutputType><TargetFramework>net8.0</TargetFramework><OutDir>bin/Debug</OutDir></PropertyGroup></Project>")
    }
    val project = ProjectManager.open(folder)
    Startup.runActivities(project)
    val request = StringProcessingParameters(mapOf("path" to "\$TOOL/\$(OutDir)/\$(TargetFramework)/app \$MISSING", "args" to "%TOOL% \${TOOL}"),
                                             useParentProcessEnvironment = false, environmentVariables = mapOf("TOOL" to "dotnet"), tfm = null)
    val expanded = runBlocking { ExecutableParameterProcessor.getInstance(project).processStrings(request, ProjectProcessOptions(projectFile, folder)) }
    assertEquals(mapOf("path" to "dotnet/bin/Debug/net8.0/app \$MISSING", "args" to "dotnet dotnet"), expanded)
  }
}
