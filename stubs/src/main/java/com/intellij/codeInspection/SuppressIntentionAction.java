// Stand-in for the platform's suppressions as intentions: they run at the element under the caret (the file here, which has no finer tree).
package com.intellij.codeInspection;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class SuppressIntentionAction implements IntentionAction {
  public abstract void invoke(Project project, Editor editor, PsiElement element);
  public abstract boolean isAvailable(Project project, Editor editor, PsiElement element);

  @Override public String getText() { return getFamilyName(); }
  @Override public boolean startInWriteAction() { return true; }

  @Override
  public boolean isAvailable(Project project, Editor editor, PsiFile file) {
    return file != null && isAvailable(project, editor, (PsiElement)file);
  }

  @Override
  public void invoke(Project project, Editor editor, PsiFile file) {
    if (file != null) invoke(project, editor, (PsiElement)file);
  }
}
