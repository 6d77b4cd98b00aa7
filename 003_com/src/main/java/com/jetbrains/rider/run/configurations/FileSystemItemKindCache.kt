/*
 * Classifies a path as a regular file, directory, other item or missing, and caches each lookup
 * per path for five seconds after it is written. The cache stores the pending Deferred rather than
 * the result, so callers that find an entry await the same lookup. Lookups start in the service's
 * scope on an IO dispatcher limited to five parallel tasks. Any exception counts as NotExists.
 */
package com.jetbrains.rider.run.configurations

import com.github.benmanes.caffeine.cache.Caffeine
import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributeView
import java.time.Duration

@Service(Service.Level.PROJECT)
class FileSystemItemKindCache(val scope: CoroutineScope) {
    private val myDispatcher = Dispatchers.IO.limitedParallelism(5)
    private val myInvalidationDuration = Duration.ofSeconds(5)
    private val myCache = Caffeine.newBuilder()
      .expireAfterWrite(myInvalidationDuration)
      .build<Path, Deferred<FileSystemItemKind>>()
      .asMap()

    suspend fun getFileSystemItemKind(path: Path): FileSystemItemKind {
        // Kotlin's getOrPut on a concurrent map uses putIfAbsent, so a racing caller still ends up
        // awaiting whichever Deferred was stored.
        val deferred = myCache.getOrPut(path) {
            scope.async(context = myDispatcher) {
                withContext(Dispatchers.IO) {
                    // I/O or security errors become NotExists through getOrDefault below.
                    runCatching {
                        Files.exists(path)

                        val fileAttrs = Files.getFileAttributeView(path, BasicFileAttributeView::class.java)
                          ?: return@withContext FileSystemItemKind.NotExists
                        val attrs = fileAttrs.readAttributes()
                          ?: return@withContext FileSystemItemKind.NotExists

                        // Attributes are read without a link option, so symbolic links are
                        // followed and classified by their target.
                        when {
                            attrs.isRegularFile -> FileSystemItemKind.File
                            attrs.isDirectory -> FileSystemItemKind.Directory
                            attrs.isOther -> FileSystemItemKind.Other
                            else -> FileSystemItemKind.NotExists
                        }
                    }.getOrDefault(FileSystemItemKind.NotExists)
                }
            }
        }

        return deferred.await()
    }
}
