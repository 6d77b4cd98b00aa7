package com.jetbrains.rider.multiPlatform.xcAssets.presenters

/** How adding a file to an asset set ended. */
enum class XcItemOperationResult { Success, Replaced, Unsupported, Failed }
