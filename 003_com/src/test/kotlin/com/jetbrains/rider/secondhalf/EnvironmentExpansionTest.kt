package com.jetbrains.rider.secondhalf

import com.jetbrains.rider.utils.EnvironmentUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** 003B.J23: MSBuild properties and environment variables in run configuration strings. */
class EnvironmentExpansionTest {
  @Test
  fun `properties and variables are expanded, unknown references are kept`() {
    val env = mapOf("HOME" to "/home/u", "TOOL" to "dotnet")
    val msBuild = mapOf("OutDir" to "bin/Debug")
    assertEquals("/home/u/bin/Debug/app \$(Unknown) \$MISSING", EnvironmentUtils.expandVariables("\$HOME/\$(OutDir)/app \$(Unknown) \$MISSING", env, msBuild))
    assertEquals("dotnet dotnet", EnvironmentUtils.expandVariables("%TOOL% \${TOOL}", env, msBuild))
    assertNull(EnvironmentUtils.expandVariables(null, env, msBuild))
    assertEquals(setOf("OutDir", "TargetFramework"), EnvironmentUtils.extractMSBuildVariableNames("\$(OutDir)/\$(TargetFramework)/\$(OutDir)"))
  }
}
