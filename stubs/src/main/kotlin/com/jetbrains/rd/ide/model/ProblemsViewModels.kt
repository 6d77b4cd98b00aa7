// Stand-in for the generated protocol models of problems view items: their attention kind and the actions and links they offer.
package com.jetbrains.rd.ide.model

enum class RdProblemsViewItemAttentionKind { Error, Warning, Info }

abstract class RdProblemsViewItemAction(val text: String)

/** Runs a command line (with administrator rights when [elevated]). */
class RdProblemsViewExecuteCommandAction(text: String, val command: List<String>, elevated: Boolean) : RdProblemsViewItemAction(text)

/** Opens a web page. */
class RdProblemsViewWebLink(val url: String, text: String) : RdProblemsViewItemAction(text)
