package com.jetbrains.rider.run.configurations

enum class FileSystemItemKind { File, Directory, Other, NotExists }
