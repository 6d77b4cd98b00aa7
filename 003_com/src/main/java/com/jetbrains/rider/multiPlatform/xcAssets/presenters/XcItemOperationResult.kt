package com.jetbrains.rider.multiPlatform.xcAssets.presenters

enum class XcItemOperationResult { Success, Replaced, Unsupported, Failed }
