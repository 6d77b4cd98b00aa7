package com.jetbrains.rdclient.gotoType

import com.intellij.ide.actions.searcheverywhere.AbstractGotoSEContributor
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.rd.ide.model.GotoKey

abstract class ProtocolSearchEverywhereContributor(event: AnActionEvent, val gotoKey: GotoKey) : AbstractGotoSEContributor(event)
