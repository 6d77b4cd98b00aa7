// Stand-in for the platform's editor actions: actions whose work a replaceable handler does for the editor's carets, and typing handlers.
package com.intellij.openapi.editor.actionSystem

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor

abstract class EditorActionHandler {
  /** Whether the action can run for the caret (or the primary caret when none is given). */
  fun isEnabled(editor: Editor, caret: Caret?, dataContext: DataContext): Boolean =
    isEnabledForCaret(editor, caret ?: editor.caretModel.primaryCaret, dataContext)

  fun execute(editor: Editor, caret: Caret?, dataContext: DataContext) = doExecute(editor, caret, dataContext)

  protected open fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext): Boolean = true
  protected open fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {}
}

open class EditorAction(handler: EditorActionHandler) : AnAction() {
  var handler: EditorActionHandler = handler
    private set

  /** Replaces the handler; the previous one is returned. */
  fun setupHandler(newHandler: EditorActionHandler): EditorActionHandler = handler.also { handler = newHandler }

  override fun update(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR)
    e.presentation.isEnabled = editor != null && handler.isEnabled(editor, e.getData(CommonDataKeys.CARET), e.dataContext)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    handler.execute(editor, e.getData(CommonDataKeys.CARET), e.dataContext)
  }
}

/** What a typed character will do, collected before it is typed. */
class ActionPlan(val text: CharSequence, var caretOffset: Int)

fun interface TypedActionHandler {
  fun execute(editor: Editor, charTyped: Char, dataContext: DataContext)
}

interface TypedActionHandlerEx : TypedActionHandler {
  fun beforeExecute(editor: Editor, charTyped: Char, context: DataContext, plan: ActionPlan)
}

/** Typing: the handler chain a typed character goes through; the last one set runs first and hands on to the one before. */
object TypedAction {
  /** Types the character at the primary caret. */
  val defaultHandler = TypedActionHandler { editor, c, _ ->
    val offset = editor.caretModel.offset
    editor.document.insertString(offset, c.toString())
    editor.caretModel.moveToOffset(offset + 1)
  }

  /** The raw handlers the parts register, each made with the handler before it. */
  @Volatile private var installed: TypedActionHandler? = null

  val rawHandler: TypedActionHandler
    get() = installed ?: synchronized(this) {
      installed ?: standin.Host.run { boot(); extensions("com.intellij.rawTypedHandler") }.fold(defaultHandler) { previous, reg ->
        standin.Instances.loadClass(reg.implementation!!).getConstructor(TypedActionHandler::class.java).newInstance(previous) as TypedActionHandler
      }.also { installed = it }
    }

  @JvmStatic fun getInstance(): TypedAction = this
}
