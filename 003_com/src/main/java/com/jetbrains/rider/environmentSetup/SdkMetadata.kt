package com.jetbrains.rider.environmentSetup

import com.google.gson.JsonObject
import com.jetbrains.rider.nuget.helpers.RiderNuGetOperation.Version

data class SdkFile(val name: String, val runtimeId: String, val url: String, val hash: String?)

class SdkRelease(val version: Version, val files: List<SdkFile>)

class SdkChannel(val channelVersion: Version, val latestSdkVersion: Version, val sdks: List<SdkRelease>)

class SdkMetadata(val latestChannelVersion: Version?, val channels: List<SdkChannel>)

/**
 * Reads the SDK list (riderSdks.v1.json):
 * {"latest-channel": "8.0", "channels": [{"channel-version": "8.0", "latest-sdk": "8.0.100",
 *   "sdks": [{"version": "8.0.100", "files": [{"name": .., "rid": .., "url": .., "hash": ..}]}]}]}
 */
object SdkMetadataParser {
    fun parseMetadata(json: JsonObject): SdkMetadata {
        val channels = json.getAsJsonArray("channels")?.map { it.asJsonObject }.orEmpty().map { channel ->
            SdkChannel(
                Version.parse(channel.get("channel-version").asString),
                Version.parse(channel.get("latest-sdk").asString),
                channel.getAsJsonArray("sdks")?.map { it.asJsonObject }.orEmpty().map { sdk ->
                    SdkRelease(
                        Version.parse(sdk.get("version").asString),
                        sdk.getAsJsonArray("files")?.map { it.asJsonObject }.orEmpty().map { file ->
                            SdkFile(file.get("name").asString, file.get("rid").asString, file.get("url").asString, file.get("hash")?.asString)
                        })
                })
        }
        return SdkMetadata(json.get("latest-channel")?.asString?.let { Version.parse(it) }, channels)
    }
}

/** An SDK version as the SDK numbers it: major.minor.(feature*100 + patch), 8.0.203 = feature 2, patch 3. */
data class SdkVersion(val major: Int, val minor: Int, val feature: Int, val patch: Int) {
    companion object {
        fun fromNuGetVersion(version: Version): SdkVersion = SdkVersion(version.major, version.minor, version.patch / 100, version.patch % 100)

        fun parse(text: String): SdkVersion = fromNuGetVersion(Version.parse(text))
    }
}
