// Stand-in for the platform's commit context: what the checks of one commit share.
package com.intellij.openapi.vcs.changes

import com.intellij.openapi.util.UserDataHolderBase

class CommitContext : UserDataHolderBase()
