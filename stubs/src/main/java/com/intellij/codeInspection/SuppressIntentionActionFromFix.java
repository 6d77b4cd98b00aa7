// Stand-in for the platform's suppression intention that runs a suppression fix.
package com.intellij.codeInspection;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class SuppressIntentionActionFromFix extends SuppressIntentionAction {
  private final SuppressQuickFix fix;

  public SuppressIntentionActionFromFix(SuppressQuickFix fix) { this.fix = fix; }

  @Override public String getFamilyName() { return fix.getFamilyName(); }
  @Override public String getText() { return fix.getName(); }
  @Override public boolean isAvailable(Project project, Editor editor, PsiElement element) { return fix.isAvailable(project, element); }
  @Override public void invoke(Project project, Editor editor, PsiElement element) { fix.applyFix(project, new ProblemDescriptor(element, fix.getName())); }

  public static SuppressIntentionAction[] convertBatchToSuppressIntentionActions(SuppressQuickFix[] actions) {
    SuppressIntentionAction[] result = new SuppressIntentionAction[actions.length];
    for (int i = 0; i < actions.length; i++) result[i] = new SuppressIntentionActionFromFix(actions[i]);
    return result;
  }
}
