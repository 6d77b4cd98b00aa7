package com.jetbrains.rider.projectView.indexing.files

import com.jetbrains.rider.projectView.workspace.RiderEntitySource

/** The source of the file-system entities that the indexing rules add. */
object RiderFilesIndexingEntitySource : RiderEntitySource
