// Stand-in for the platform's import optimizers: what a language's Optimize Imports changes in a file.
package com.intellij.lang;

import com.intellij.psi.PsiFile;

public interface ImportOptimizer {
  boolean supports(PsiFile file);

  /** Works out the change; the runnable makes it, in a write action. */
  Runnable processFile(PsiFile file);
}
