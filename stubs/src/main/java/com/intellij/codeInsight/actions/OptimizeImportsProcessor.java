// Stand-in for the platform's optimize imports processor.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OptimizeImportsProcessor extends AbstractLayoutCodeProcessor {
  public OptimizeImportsProcessor(Project project, PsiFile[] files, String commandName, Runnable postRunnable) {
    super(project, files, commandName, postRunnable, false);
  }
}
