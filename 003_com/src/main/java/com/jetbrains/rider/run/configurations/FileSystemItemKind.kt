package com.jetbrains.rider.run.configurations

/** What a path names on disk. */
enum class FileSystemItemKind { File, Directory, Other, NotExists }
