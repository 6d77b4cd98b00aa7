package com.jetbrains.rider.multiPlatform.xcAssets

// Value sets of the asset catalog usage events.

enum class XcAssetProperty { Idiom, Scale, Appearance, RenderingMode, Compression, PreserveVectorData, ColorSpace, Color }

enum class XcAssetUiEventSource { Toolbar, ContextMenu, EmptyState }

enum class XcAssetType { ImageSet, AppIconSet, ColorSet, DataSet, Folder }

enum class XcAssetInputSource { DragAndDrop, FileChooser, Keyboard, ContextMenu }

enum class ContentsJsonFailure { Missing, Unreadable, Malformed }

enum class UserConfirmationResults { Confirmed, Declined }
