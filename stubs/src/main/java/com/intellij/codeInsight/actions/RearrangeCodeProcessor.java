// Stand-in for the platform's rearrange processor (over files, or over the selection of one file).
package com.intellij.codeInsight.actions;

import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class RearrangeCodeProcessor extends AbstractLayoutCodeProcessor {
  private final SelectionModel selection;

  public RearrangeCodeProcessor(Project project, PsiFile[] files, String commandName, Runnable postRunnable, boolean processChangedTextOnly) {
    super(project, files, commandName, postRunnable, processChangedTextOnly);
    this.selection = null;
  }

  public RearrangeCodeProcessor(PsiFile file, SelectionModel selection) {
    super(file.getProject(), new PsiFile[]{file}, "Rearrange Code", null, false);
    this.selection = selection;
  }

  public SelectionModel getSelection() { return selection; }
}
