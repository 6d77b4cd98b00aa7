// Stand-in for the platform's intention that opens an inspection's settings; this host has no settings dialog, so it prints which.
package com.intellij.codeInspection.ex;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class EditInspectionToolsSettingsAction implements IntentionAction {
  private final HighlightDisplayKey key;

  public EditInspectionToolsSettingsAction(HighlightDisplayKey key) { this.key = key; }

  public HighlightDisplayKey getKey() { return key; }
  @Override public String getText() { return "Edit inspection profile setting"; }
  @Override public String getFamilyName() { return getText(); }
  @Override public boolean isAvailable(Project project, Editor editor, PsiFile file) { return true; }
  @Override public void invoke(Project project, Editor editor, PsiFile file) { System.out.println("[settings] inspection " + key.getId()); }
  @Override public boolean startInWriteAction() { return false; }
}
