// Stand-in for the platform's matcher of recent attach items against the processes running now.
package com.intellij.xdebugger.attach

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase

@Service(Service.Level.APP)
class XAttachRecentItemsMatcher {
  /**
   * The running processes that may be the one of [recentItem]: same host and same executable. With
   * [isFirstItem] (the most recent attach) the items keep their order.
   */
  fun getMatchingAttachItems(recentItem: AttachToProcessActionBase.RecentItem,
                             allItems: List<AttachToProcessActionBase.AttachToProcessItem>,
                             isFirstItem: Boolean,
                             project: Project,
                             dataHolder: UserDataHolder): List<AttachToProcessActionBase.AttachToProcessItem> =
    allItems.filter { item ->
      item.host == recentItem.host && item.processInfo.executableName == recentItem.processInfo.executableName
    }
}
