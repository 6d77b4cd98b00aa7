// Stand-in for the platform's optimize imports processor: each file's language import optimizer makes its change in a write action.
package com.intellij.codeInsight.actions;

import com.intellij.lang.ImportOptimizer;
import com.intellij.lang.LanguageImportStatements;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class OptimizeImportsProcessor extends AbstractLayoutCodeProcessor {
  public OptimizeImportsProcessor(Project project, PsiFile[] files, String commandName, Runnable postRunnable) {
    super(project, files, commandName, postRunnable, false);
  }

  @Override
  protected void process(PsiFile file) {
    ImportOptimizer optimizer = LanguageImportStatements.INSTANCE.forLanguage(file.getLanguage());
    if (optimizer != null && optimizer.supports(file)) ApplicationManager.getApplication().runWriteAction(optimizer.processFile(file));
  }
}
