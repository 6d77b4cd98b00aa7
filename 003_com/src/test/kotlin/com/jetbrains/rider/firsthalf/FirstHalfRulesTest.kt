package com.jetbrains.rider.firsthalf

import com.google.gson.JsonParser
import com.intellij.microservices.url.UrlPath
import com.jetbrains.rd.ide.model.RdUrlPath
import com.jetbrains.rider.debugger.modulesView.AssemblyVersion
import com.jetbrains.rider.environmentSetup.SdkMetadataParser
import com.jetbrains.rider.environmentSetup.SdkVersion
import com.jetbrains.rider.microservices.urlResolver.buildUrlPath
import com.jetbrains.rider.runtime.DotNetRuntimeType
import com.jetbrains.rider.runtime.mono.MonoRuntimeType
import com.jetbrains.rider.shared.run.FormatPreservingCommandLine
import com.jetbrains.rider.shared.run.withRawParameters
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Rules of the first half's own helpers: versions, SDK metadata, URL paths, runtime kinds, raw command lines. */
class FirstHalfRulesTest {
  @Test
  fun `J24 sdk metadata is read channel by channel and versions split into feature and patch`() {
    val json = JsonParser.parseString("""
      {"latest-channel": "8.0", "channels": [{"channel-version": "8.0", "latest-sdk": "8.0.203",
        "sdks": [{"version": "8.0.203", "files": [{"name": "sdk.tar.gz", "rid": "linux-x64", "url": "https://example.org/sdk.tar.gz", "hash": "ab"}]}]}]}
    """).asJsonObject
    val metadata = SdkMetadataParser.parseMetadata(json)
    val file = metadata.channels.single().sdks.single().files.single()
    assertEquals("linux-x64", file.runtimeId)
    assertEquals("ab", file.hash)
    assertEquals(SdkVersion(8, 0, 2, 3), SdkVersion.parse("8.0.203"))
  }

  @Test
  fun `J9 assembly versions fill missing parts and reject words`() {
    assertEquals(AssemblyVersion(1, 2, 0, 0), AssemblyVersion.parse("1.2"))
    assertNull(AssemblyVersion.parse("1.x"))
    assertTrue(AssemblyVersion.parse("1.10")!! > AssemblyVersion.parse("1.9")!!)
  }

  @Test
  fun `J33 braces in a backend path become variables`() {
    val path = RdUrlPath(listOf("api", "{id}")).buildUrlPath()
    assertEquals(listOf(UrlPath.PathSegment.Exact("api"), UrlPath.PathSegment.Variable("id")), path.segments)
  }

  @Test
  fun `runtime kinds round trip through their stored form, unknown ids give none`() {
    assertEquals(MonoRuntimeType, DotNetRuntimeType.deserialize(DotNetRuntimeType.serialize(MonoRuntimeType)))
    assertNull(DotNetRuntimeType.deserialize("no such runtime"))
    assertNull(DotNetRuntimeType.serialize(null))
  }

  @Test
  fun `J21 raw browser options are shown as written and split only to run`() {
    val line = FormatPreservingCommandLine().withExePath("chrome").withParameters("--no-first-run").withRawParameters("--a=\"x y\"  --b")
    assertTrue(line.commandLineString.endsWith("--a=\"x y\"  --b"), line.commandLineString)
    assertEquals(listOf("chrome", "--no-first-run", "--a=x y", "--b"), line.getCommandLineList(null))
  }
}
