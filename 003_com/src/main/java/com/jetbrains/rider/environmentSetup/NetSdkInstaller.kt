/*
 * Downloads, verifies and installs .NET SDK archives into the user's home `.dotnet` folder. It
 * works from a signed metadata file kept in the config directory. `install` first refreshes that
 * metadata and resolves a version from an exact request plus roll-forward policy, a channel, or
 * the latest channel. It then downloads the archive with its hash, signature and KEYS file, checks
 * them, extracts the archive and merges it into the target folder. Shared state includes the
 * runtime id, which is fetched once from the protocol and picks the per-platform file, the channel
 * map loaded from metadata, and an in-memory set of installed URLs that blocks repeat downloads.
 */
package com.jetbrains.rider.environmentSetup

import com.google.gson.JsonParser
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.progress.withSequentialProgress
import com.intellij.util.EnvironmentUtil
import com.intellij.util.io.delete
import com.jetbrains.infra.pgpVerifier.JetBrainsPgpConstants
import com.jetbrains.infra.pgpVerifier.PgpSignaturesVerifier
import com.jetbrains.infra.pgpVerifier.PgpSignaturesVerifierLogger
import com.jetbrains.infra.pgpVerifier.Sha256ChecksumSignatureVerifier
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rider.environmentSetup.impl.EnvironmentSetupUtils
import com.jetbrains.rider.model.RdInstallModel
import com.jetbrains.rider.model.RdRollForwardPolicy
import com.jetbrains.rider.model.installSdkModel
import com.jetbrains.rider.nuget.helpers.RiderNuGetOperation.Version
import com.jetbrains.rider.protocol.protocol
import java.io.File
import java.io.FileReader
import java.nio.file.AccessDeniedException
import java.nio.file.Path
import java.util.concurrent.CancellationException
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Application-level service, so its fields hold state across every install request in the session,
 * not per project.
 */
@Service
class NetSdkInstaller : LifetimedService() {
    companion object {
        fun getInstance(): NetSdkInstaller = ApplicationManager.getApplication().service<NetSdkInstaller>()
        suspend fun getInstanceSuspending(): NetSdkInstaller = ApplicationManager.getApplication().serviceAsync<NetSdkInstaller>()
        private const val SERVER_URL_ENV_VAR = "RIDER_EA_SERVER_URL"

        /**
         * Computed once when the companion initializes. An override from the environment has
         * trailing slashes trimmed and exactly one slash added, so a value ending in "//" still
         * yields a single separator before the file name.
         */
        private val serverUrl: String =  readServerUrlFromEnv() ?: "https://download.jetbrains.com/resources/dotnet/releases/"
        private const val FILE_VERSION = 1
        /**
         * The format version is part of the file name, so the remote file and the local copy in
         * the config dir change name together.
         */
        private const val SDKS_FILE_NAME = "riderSdks.v$FILE_VERSION.json"
        private const val HASH_SUFFIX = ".sha256"
        private const val SIGNATURE_SUFFIX = ".sha256.asc"
        /**
         * Plain concatenation, correct only because serverUrl always ends with a slash.
         */
        internal val sdksFileUrl
            get() = "$serverUrl$SDKS_FILE_NAME"
        
        /**
         * Null or blank values give null, which selects the default server.
         */
        private fun readServerUrlFromEnv(): String? {
            val serverUrlEnvVar = EnvironmentUtil.getValue(SERVER_URL_ENV_VAR)
            return if (serverUrlEnvVar.isNullOrBlank())
                null
            else
                "${serverUrlEnvVar.trimEnd('/')}/"
        }
    }

    /**
     * Set to true when a download is cancelled; nothing in this class resets it.
     */
    var wasCanceled = false
    /**
     * Filled lazily by the first download and reused afterwards; findSdkFile compares each file's
     * runtime id against it.
     */
    private var runtimeId: String? = null
    private var latestSdkChannel: Version? = null
    /**
     * Maps each channel (major.minor) to its latest SDK version; it has no value until
     * loadSdkMetadata runs.
     */
    var latestSdkVersionByChannel: OptProperty<Map<Version, Version>> = OptProperty()
    /**
     * Kept only in memory, so the guard against reinstalling an archive lasts just for this
     * application session.
     */
    private val successfullyInstalledSdkUrls = mutableSetOf<String>()

    /**
     * Returns null when metadata has not been loaded or the parsed channel, for example "8.0", is
     * not a key in the map.
     */
    fun getLatestVersionForChannel(channel: String): String? {
        return latestSdkVersionByChannel.valueOrNull?.get(Version.parse(channel))?.originalString
    }

    /**
     * Checks the remote hash against the stored one and downloads new metadata only when they
     * differ or a local file is missing. Every failure, including a missing file after a failed
     * update, is logged and swallowed, so callers continue with whatever state is already loaded.
     */
    suspend fun updateMetadataIfNeeded() {
        try {
            val riderSdksPath = PathManager.getConfigDir().resolve(SDKS_FILE_NAME)
            val riderSdksHashPath = PathManager.getConfigDir().resolve("$SDKS_FILE_NAME$HASH_SUFFIX")
            
            Logger.getInstance(NetSdkInstaller::class.java).info("Download rider sdks metadata hash from '${sdksFileUrl}$HASH_SUFFIX'...")
            val urlHash = EnvironmentSetupUtils.download("$sdksFileUrl$HASH_SUFFIX", true) { it.readText() }
            
            // The hash is compared as raw text, so any byte difference such as a trailing newline
            // forces a refresh.
            if (!riderSdksPath.exists() || !riderSdksHashPath.exists() || urlHash != riderSdksHashPath.readText()) {
                Logger.getInstance(NetSdkInstaller::class.java).info("Rider sdks metadata hash not equals to stored one. Updating metadata files")
                updateSdksMetadata()
            }
            // Runs even when nothing changed, so the in-memory channel map is filled on the first
            // call of each session.
            loadSdkMetadata(riderSdksPath)
            
        } catch (e: Throwable) {
            Logger.getInstance(NetSdkInstaller::class.java).error("Can't update rider sdks metadata", e)
        }        
    }

    /**
     * Runs metadata refresh, version resolution, download with extraction, and the move into the
     * home folder in strict order. Each failure is reported as a notification and a statistics
     * event instead of being thrown to the caller.
     */
    suspend fun install(project: Project, model: RdInstallModel) {
        // rider sdk package described by rider sdk meta file /config/riderSdks.v1.json
        updateMetadataIfNeeded()
        
        // With no exact version and no channel requested, this falls back to the latest SDK of the
        // latest channel in the metadata.
        val resolvedVersion = resolveRequestedVersion(model)
            ?: latestSdkChannel?.let { latestSdkVersionByChannel.valueOrNull?.get(it) }
        val installType = NetSdkInstallerStatisticsCollector.Place.Auto
        val resolvedVersionString = resolvedVersion?.originalString
        val startTime = System.currentTimeMillis()
        // A missing value counts as no prereleases.
        val allowPrerelease = model.allowPrerelease ?: false
        NetSdkInstallerStatisticsCollector.installationStarted(resolvedVersionString, installType, allowPrerelease)
        
        // Stays null after cancellation, after a failure, or when downloadAndExtractSdk returns
        // null because no matching file exists or it was already installed. All three cases end
        // the install silently at the check below.
        var extracted: File? = null
        try {
            extracted = withBackgroundProgress(
                project,
                RiderEnvironmentSetupBundle.message("NetSdkInstaller.progress.setting.up.net.sdk", resolvedVersionString ?: ""),
            ) {
                downloadAndExtractSdk(project, resolvedVersion)
            }
        }
        catch (e: CancellationException) {
           // Cancellation is logged and counted but not rethrown, so install returns normally.
           Logger.getInstance(NetSdkInstaller::class.java).warn("Downloading of SDK was cancelled")
            wasCanceled = true
            NetSdkInstallerStatisticsCollector.installationCanceled(resolvedVersionString,
                                                                    System.currentTimeMillis() - startTime)
        }
        catch (t: Throwable) {
            Logger.getInstance(NetSdkInstaller::class.java).error("Downloading of SDK was failed", t)
            NetSdkInstallerStatisticsCollector.installationFailed(resolvedVersionString, System.currentTimeMillis() - startTime)

            Notification("NetSdkInstallerNotifications",
                RiderEnvironmentSetupBundle.message("NetSdkInstaller.download.failed", resolvedVersionString ?: ""),
                t.message ?: "",
                NotificationType.ERROR).notify(project)
        }

        if (extracted == null) {
            return
        }

        try {
            // The third argument turns off cancellation, so the user cannot stop the move halfway
            // through.
            withBackgroundProgress(
                project,
                RiderEnvironmentSetupBundle.message("NetSdkInstaller.progress.setting.up.net.sdk", resolvedVersionString ?: ""),
                false) {
                moveSdkDirectoryToUserHome(extracted)
            }
        }
        catch (t: Throwable) {
            Logger.getInstance(NetSdkInstaller::class.java).error("Installing of SDK was failed", t)
            NetSdkInstallerStatisticsCollector.installationFailed(resolvedVersionString, System.currentTimeMillis() - startTime)
            
            Notification("NetSdkInstallerNotifications",
                    RiderEnvironmentSetupBundle.message("NetSdkInstaller.installation.failed", resolvedVersionString ?: ""),
                    t.message ?: "",
                    NotificationType.ERROR).notify(project)
            return
        }
        
        // The lookup is repeated only to record the URL. A miss here can trigger another metadata
        // download through getFileToDownload.
        val installedSdkFileToDownload = getFileToDownload(resolvedVersion)
        if (installedSdkFileToDownload != null) {
            successfullyInstalledSdkUrls.add(installedSdkFileToDownload.url)
        }
        NetSdkInstallerStatisticsCollector.installationSucceeded(resolvedVersionString, System.currentTimeMillis() - startTime)
        
        Notification("NetSdkInstallerNotifications",
            RiderEnvironmentSetupBundle.message("NetSdkInstaller.installed.successfully", resolvedVersionString ?: ""),
            NotificationType.INFORMATION
        ).notify(project)
    }

    /**
     * An exact version wins over a channel. With a policy, every SDK in the metadata is filtered
     * on the SdkVersion fields, and the highest match is picked. When nothing matches, the exact
     * version is returned anyway and findSdkFile decides later whether it exists.
     */
    private fun resolveRequestedVersion(model: RdInstallModel): Version? {
        val requestedExact = model.version
        val requestedChannel = model.channel
        val rollForwardPolicy = model.rollForwardPolicy
        val allowPrerelease = model.allowPrerelease
        
        if (requestedExact != null) {
            // Reads the local metadata file directly; this throws if the file is missing or
            // malformed.
            val metadata = FileReader(PathManager.getConfigDir().resolve(SDKS_FILE_NAME).toFile()).use {
                SdkMetadataParser.parseMetadata(JsonParser.parseReader(it).asJsonObject)
            }
            val allVersions = metadata
                .channels
                .flatMap { it.sdks }
                .map { it.version }
            val exactVersion = Version.parse(requestedExact)
            val parsedRequest = SdkVersion.parse(requestedExact)
            // Each plain policy and its Latest* counterpart are handled the same way. Both choose
            // the highest candidate, not the lowest one above the request. For example, Minor with
            // a request of major 8, minor 0 accepts any 8.x SDK.
            val victim = when (rollForwardPolicy) {
                null, RdRollForwardPolicy.Disable -> exactVersion
                RdRollForwardPolicy.Patch, RdRollForwardPolicy.LatestPatch -> allVersions
                    .filter { 
                        val version = SdkVersion.fromNuGetVersion(it)
                        version.major == parsedRequest.major &&
                        version.minor == parsedRequest.minor &&
                        version.feature == parsedRequest.feature &&
                        version.patch >= parsedRequest.patch
                    }
                    .selectLatestVersion(allowPrerelease)
                RdRollForwardPolicy.Feature, RdRollForwardPolicy.LatestFeature -> allVersions
                    .filter { 
                        val version = SdkVersion.fromNuGetVersion(it)
                        version.major == parsedRequest.major &&
                            version.minor == parsedRequest.minor &&
                            version.feature >= parsedRequest.feature
                    }
                    .selectLatestVersion(allowPrerelease)
                RdRollForwardPolicy.Minor, RdRollForwardPolicy.LatestMinor -> allVersions
                    .filter { 
                        val version = SdkVersion.fromNuGetVersion(it)
                        version.major == parsedRequest.major &&
                            version.minor >= parsedRequest.minor
                    }
                    .selectLatestVersion(allowPrerelease)
                RdRollForwardPolicy.Major, RdRollForwardPolicy.LatestMajor -> allVersions
                    .filter { 
                        SdkVersion.fromNuGetVersion(it).major >= parsedRequest.major
                    }
                    .selectLatestVersion(allowPrerelease)
            }
            // A null from selectLatestVersion, meaning no candidate or only prereleases that are
            // not allowed, falls back to the exact request.
            return victim ?: exactVersion
        }
        if (requestedChannel != null) {
            // The channel string is parsed on lookup and the resulting version string is parsed
            // again here.
            val channelVersion = getLatestVersionForChannel(requestedChannel)
            return channelVersion?.let { Version.parse(it) }
        }
        return null
    }

    /**
     * Prefers the highest stable version; a prerelease is chosen only when no stable version
     * exists and prereleases are allowed. From 8.0.100 and 8.0.200-preview.1 it returns 8.0.100
     * even with prereleases allowed.
     */
    private fun List<Version>.selectLatestVersion(allowPrerelease: Boolean?): Version? {
        return this.filter { isStable(it) }.maxOrNull()
            ?: run {
                if (allowPrerelease == true) {
                    this.filter { !isStable(it) }.maxOrNull()
                } else {
                    null
                }
            }
    }

    /**
     * A version counts as stable when its label is empty, meaning it has no prerelease suffix.
     */
    private fun isStable(it: Version) = it.label.isEmpty()

    /**
     * Moves the SDK directory to user home, partially replacing the existing SDK content if possible
     * @param tempSdkFolder The temporary SDK folder to move
     */
    fun moveSdkDirectoryToUserHome(tempSdkFolder: File, topLevelOnly: Boolean = false) {
        // The source path and mode are stored in application properties and cleared only after a
        // complete move, so they stay set if the move throws or falls back.
        PropertiesComponent.getInstance().setValue("NET_SDK_INSTALLER_MOVE_SOURCE", tempSdkFolder.path)
        PropertiesComponent.getInstance().setValue("NET_SDK_INSTALLER_MOVE_TOP_LEVEL_ONLY", topLevelOnly)

        val targetDir = File(System.getProperty("user.home"), ".dotnet")
        // Holds only the plain files at the top level of the extracted folder; it is used below as
        // the set of entries to exclude.
        val existTopLevelEntities = tempSdkFolder.listFiles()?.filter { it.isFile }?.toSet() ?: emptySet()
        try {
            if (!topLevelOnly) {
                val existingSdkFolder = targetDir.resolve("sdk")
                // Unparsable folder names count as 0.0.0, and a missing or empty sdk folder also
                // gives 0.0.0, so a fresh install always counts as newer.
                val existingSdkEntries = existingSdkFolder.listFiles()
                val currentInstalledVersion =
                    if (existingSdkEntries?.isNotEmpty() == true) {
                        existingSdkEntries.maxOf {
                            parseVersionOrZero(it.name)
                        }
                    } else {
                        Version.parse("0.0.0")
                    }
                val tempSdkFolderSdk = tempSdkFolder.resolve("sdk")
                // Unlike the installed side, names here are parsed strictly, and a missing sdk
                // folder throws. Either case ends in the error branch of install.
                val newVersion = tempSdkFolderSdk.listFiles()?.maxOf { Version.parse(it.name) } ?: throw Exception("there is no SDK directory in extracted folder")
                // If 8.0.200 is installed and 8.0.100 arrives, the top-level files are excluded.
                // The newer SDK keeps its files and only the new directories are merged in.
                val excludedEntries = if (currentInstalledVersion < newVersion) {
                    // will replace entire existing SDK directory
                    emptySet()
                }
                else {
                    existTopLevelEntities.toSet()
                }
                EnvironmentSetupUtils.moveDirectoryContentRecursive(tempSdkFolder, targetDir, EnvironmentSetupUtils.MoveStrategy.MoveOverwrite, excludedEntries)
            }
            else {
                // Excluding the top-level directories means that only top-level files are moved in
                // this mode.
                val existTopLevelDirs = tempSdkFolder.listFiles()?.filter { it.isDirectory }?.toSet() ?: emptySet()
                //merge folders
                EnvironmentSetupUtils.moveDirectoryContentRecursive(tempSdkFolder, targetDir, EnvironmentSetupUtils.MoveStrategy.MoveOverwrite, existTopLevelDirs)
            }
            // Cleanup runs only after a move that completes without throwing; the temp folder is
            // deleted last.
            PropertiesComponent.getInstance().unsetValue("NET_SDK_INSTALLER_MOVE_SOURCE")
            PropertiesComponent.getInstance().unsetValue("NET_SDK_INSTALLER_MOVE_TOP_LEVEL_ONLY")
            tempSdkFolder.deleteRecursively()
        }
        catch (e: AccessDeniedException) {
            // fall back to moving everything except the top-level files
            EnvironmentSetupUtils.moveDirectoryContentRecursive(tempSdkFolder, targetDir, EnvironmentSetupUtils.MoveStrategy.MoveOverwrite, existTopLevelEntities.toSet())
            // The source property and the temp folder are left in place, and the mode is recorded
            // as top-level-only. That mode moves just the top-level files that were skipped here.
            PropertiesComponent.getInstance().setValue("NET_SDK_INSTALLER_MOVE_TOP_LEVEL_ONLY", true)
        }
    }

    /**
     * Lets stray folder names under sdk, such as non-version entries, take part in the max
     * comparison without throwing.
     */
    private fun parseVersionOrZero(version: String): Version =
        try {
            Version.parse(version)
        }
        catch (e: Exception) {
            Version.parse("0.0.0")
        }

    /**
     * Version.parse throws on a malformed string before any download starts.
     */
    suspend fun downloadAndExtract(project: Project?, version: String): File? {
        return downloadAndExtractSdk(project, Version.parse(version))
    }

    private suspend fun downloadAndExtractSdk(project: Project?, version: Version?): File? {
        if (runtimeId == null) {
            // Fetched synchronously over the protocol only once. Later calls reuse the value even
            // for a different project.
            runtimeId = project.protocol.installSdkModel.getRuntimeId.sync(Unit)
        }

        val sdkFileToDownload = getFileToDownload(version) ?: return null
        
        // Returns null so install stops without an error; the URL was recorded by an earlier
        // successful install.
        if (successfullyInstalledSdkUrls.contains(sdkFileToDownload.url)) {
            Logger.getInstance(NetSdkInstaller::class.java).warn("Trying to download already installed SDK from ${sdkFileToDownload.url}")
            return null
        }
        
        // Step weights add up to 100: 67 for the archive, 1 each for hash, signature and KEYS, and
        // 30 for extraction.
        return withSequentialProgress(100) { progress ->
            Logger.getInstance(NetSdkInstaller::class.java).info("Download SDK archive from '${sdkFileToDownload.url}'")
            val binaryFile = progress.sizedStep(67) {
                EnvironmentSetupUtils.download(sdkFileToDownload.url, false) { it }
            }
            
            Logger.getInstance(NetSdkInstaller::class.java).info("Download SDK archive hash")
            val hashFile = progress.sizedStep(1) {
                EnvironmentSetupUtils.download("${sdkFileToDownload.url}$HASH_SUFFIX", false) { it }
            }

            Logger.getInstance(NetSdkInstaller::class.java).info("Download SDK archive signature")
            val checkSignatureFile = progress.sizedStep(1) {
                EnvironmentSetupUtils.download("${sdkFileToDownload.url}$SIGNATURE_SUFFIX", false) { it }
            }
            
            Logger.getInstance(NetSdkInstaller::class.java).info("Download KEYS to verify archive signature")
            // checkHashFile holds the downloaded KEYS file, which is passed below as the key input
            // stream.
            val checkHashFile = progress.sizedStep(1) {
                EnvironmentSetupUtils.download("https://download.jetbrains.com/KEYS", false) { it }
            }
            
            val pgpVerifier = PgpSignaturesVerifier(object : PgpSignaturesVerifierLogger {
                override fun info(message: String) {
                    Logger.getInstance(NetSdkInstaller::class.java).info("${sdkFileToDownload.name}: $message")
                }
            })
            val sha256Verifier = Sha256ChecksumSignatureVerifier(pgpVerifier)
            // The checksum and signature check runs over the downloaded files before extraction,
            // so the archive is unpacked only after this call returns.
            sha256Verifier.verifyChecksumAndSignature(
                binaryFile.toPath(),
                checkSignatureFile.toPath(),
                hashFile.toPath(),
                sdkFileToDownload.name,
                checkHashFile.readBytes().inputStream(),
                JetBrainsPgpConstants.JETBRAINS_DOWNLOADS_PGP_MASTER_PUBLIC_KEY.byteInputStream()
            )
            
            val unarchived = progress.sizedStep(30) {
                EnvironmentSetupUtils.extract(binaryFile, cleanup = false) { it }
            }
            // The four downloads are deleted only after extraction; errors during deletion do not
            // affect the returned folder.
            try {
                binaryFile.delete()
                hashFile.delete()
                checkSignatureFile.delete()
                checkHashFile.delete()
            }
            catch (t: Throwable) {
                // cleanup failures are ignored
            }
            unarchived
        }
    }

    /**
     * Writes the metadata and its hash straight over the config-dir copies, then verifies them
     * against the downloaded signature and KEYS. On any failure both config files are deleted.
     * Because they are missing, the next updateMetadataIfNeeded is forced to download again
     * instead of trusting the stored hash.
     */
    private suspend fun updateSdksMetadata() {
        val riderSdksPath = PathManager.getConfigDir().resolve(SDKS_FILE_NAME)
        val riderSdksHashPath = PathManager.getConfigDir().resolve("$SDKS_FILE_NAME$HASH_SUFFIX")
        var checkSignatureFile: File? = null
        var checkHashFile: File? = null

        try {
            try {
                Logger.getInstance(NetSdkInstaller::class.java).info("Download rider sdks metadata from '$sdksFileUrl'")
                EnvironmentSetupUtils.download(sdksFileUrl, true) { it.copyTo(riderSdksPath.toFile(), overwrite = true) }

                Logger.getInstance(NetSdkInstaller::class.java).info("Download rider sdks metadata hash")
                EnvironmentSetupUtils.download("$sdksFileUrl$HASH_SUFFIX", true) { it.copyTo(riderSdksHashPath.toFile(), overwrite = true) }

                Logger.getInstance(NetSdkInstaller::class.java).info("Download rider sdks signature")
                // The signature and KEYS files are temporary and are removed in the finally block
                // whether or not verification succeeds.
                checkSignatureFile = EnvironmentSetupUtils.download("$sdksFileUrl${SIGNATURE_SUFFIX}", false) { it }

                Logger.getInstance(NetSdkInstaller::class.java).info("Download KEYS for verify metadata file signature")
                checkHashFile = EnvironmentSetupUtils.download("https://download.jetbrains.com/KEYS", false) { it }

                val pgpVerifier = PgpSignaturesVerifier(object : PgpSignaturesVerifierLogger {
                    override fun info(message: String) {
                        Logger.getInstance(NetSdkInstaller::class.java).info(message)
                    }
                })
                val sha256Verifier = Sha256ChecksumSignatureVerifier(pgpVerifier)
                sha256Verifier.verifyChecksumAndSignature(
                    riderSdksPath,
                    checkSignatureFile.toPath(),
                    riderSdksHashPath,
                    SDKS_FILE_NAME,
                    withContext(Dispatchers.IO) {
                        // The KEYS bytes are read on the IO dispatcher so the file read does not
                        // run on the calling coroutine's thread.
                        checkHashFile!!.readBytes()
                    }.inputStream(),
                    JetBrainsPgpConstants.JETBRAINS_DOWNLOADS_PGP_MASTER_PUBLIC_KEY.byteInputStream()
                )
                Logger.getInstance(NetSdkInstaller::class.java).info("Signature verified for $riderSdksPath")
                // The channel map is reloaded only after verification succeeds.
                loadSdkMetadata(riderSdksPath)
            } catch (t: Throwable) {
                Logger.getInstance(NetSdkInstaller::class.java).error("Can't update rider sdks metadata", t)
                // Deleting the hash together with the metadata keeps a stale hash from marking a
                // bad file as current.
                riderSdksPath.delete()
                riderSdksHashPath.delete()
            }
        }
        finally {
            checkSignatureFile?.delete()
            checkHashFile?.delete()
        }
    }
    
    /**
     * Rebuilds the whole channel map from the file and replaces the previous map, so channels
     * dropped from the metadata disappear.
     */
    private fun loadSdkMetadata(riderSdksPath: Path) {
        val metadata = FileReader(riderSdksPath.toFile()).use {
            SdkMetadataParser.parseMetadata(JsonParser.parseReader(it).asJsonObject)
        }
        latestSdkChannel = metadata.latestChannelVersion
        val map = mutableMapOf<Version, Version>()
        metadata.channels.forEach {
            map[it.channelVersion] = it.latestSdkVersion
        }
        // Setting the property publishes the new map to any subscribers of
        // latestSdkVersionByChannel.
        latestSdkVersionByChannel.set(map)
    }

    /**
     * Tries once with the local metadata and, on a miss, refreshes the metadata and tries exactly
     * one more time.
     */
    private suspend fun getFileToDownload(requestedVersion: Version?): SdkFile? {
        return findSdkFile(requestedVersion) ?: run {
            updateSdksMetadata()
            findSdkFile(requestedVersion)
        }
    }

    /**
     * Reparses the metadata file on every call. Each step uses singleOrNull, so a duplicate
     * channel, version or runtime entry is treated the same as a missing one, and null is returned
     * after a warning.
     */
    private fun findSdkFile(requestedVersion: Version?): SdkFile? {
        val metadataFile = File(PathManager.getConfigDir().resolve(SDKS_FILE_NAME).toString())
        if (!metadataFile.exists()) {
            Logger.getInstance(NetSdkInstaller::class.java).warn("No rider sdk file")
            return null
        }
        
        val metadata = FileReader(metadataFile).use {
            SdkMetadataParser.parseMetadata(JsonParser.parseReader(it).asJsonObject)        
        }
        
        // The channel key is the request reduced to major.minor, so 8.0.204 is looked up in
        // channel 8.0.
        val channelVersion = if (requestedVersion != null) Version.parse(requestedVersion.toMajorMinorString()) else metadata.latestChannelVersion
        val selectedChannel = metadata.channels.singleOrNull { it.channelVersion == channelVersion }
        if (selectedChannel == null) {
            Logger.getInstance(NetSdkInstaller::class.java).warn("No sdk channel '$channelVersion'")
            return null
        }
        // With no request, the channel's latest SDK is chosen.
        val sdkVersion = requestedVersion ?: selectedChannel.latestSdkVersion
        val selectedSdk = selectedChannel.sdks.singleOrNull { it.version == sdkVersion }
        if (selectedSdk == null) {
            Logger.getInstance(NetSdkInstaller::class.java).warn("No sdk version '$sdkVersion'")
            return null
        }
        // Only the file whose runtime id equals the cached one is chosen.
        val selectedFile = selectedSdk.files.singleOrNull { it.runtimeId == runtimeId }
        if (selectedFile == null) {
            Logger.getInstance(NetSdkInstaller::class.java).warn("No files for runtime Id '$runtimeId'")
            return null
        }
        return selectedFile
    }

    /**
     * Drops the patch part and any label, leaving only the channel key.
     */
    private fun Version.toMajorMinorString() = "$major.$minor"
}
