package com.jetbrains.rider.projectView.indexing.files

import com.jetbrains.rider.projectView.workspace.RiderEntitySource

object RiderFilesIndexingEntitySource : RiderEntitySource
