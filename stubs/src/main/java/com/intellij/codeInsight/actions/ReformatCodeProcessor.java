// Stand-in for the platform's reformat processor.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class ReformatCodeProcessor extends AbstractLayoutCodeProcessor {
  public ReformatCodeProcessor(Project project, PsiFile[] files, String commandName, Runnable postRunnable, boolean processChangedTextOnly) {
    super(project, files, commandName, postRunnable, processChangedTextOnly);
  }
}
