// Stand-in for the platform's go-to-file item provider: the project's files whose names contain the pattern (case ignored), as PSI files.
package com.intellij.ide.actions;

import com.intellij.ide.util.gotoByName.ChooseByNameViewModel;
import com.intellij.ide.util.gotoByName.GotoFileModel;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.Processor;
import java.io.File;
import java.util.Locale;

public class GotoFileItemProvider {
  private final Project project;
  private final PsiElement context;
  private final GotoFileModel model;

  public GotoFileItemProvider(Project project, PsiElement context, GotoFileModel model) {
    this.project = project;
    this.context = context;
    this.model = model;
  }

  /** Hands each matching file to [consumer] until it answers false; answers whether it went through all. */
  public boolean filterElements(ChooseByNameViewModel base, String pattern, boolean everywhere, ProgressIndicator indicator, Processor<Object> consumer) {
    String basePath = project.getBasePath();
    if (basePath == null) return true;
    VirtualFile root = LocalFileSystem.getInstance().findFileByIoFile(new File(basePath));
    if (root == null) return true;
    return walk(root, pattern.toLowerCase(Locale.ROOT), indicator, consumer);
  }

  private boolean walk(VirtualFile dir, String pattern, ProgressIndicator indicator, Processor<Object> consumer) {
    for (VirtualFile child : dir.getChildren()) {
      indicator.checkCanceled();
      if (child.isDirectory()) {
        if (!walk(child, pattern, indicator, consumer)) return false;
      }
      else if (child.getName().toLowerCase(Locale.ROOT).contains(pattern)) {
        PsiFile file = PsiManager.getInstance(project).findFile(child);
        if (file != null && !consumer.process(file)) return false;
      }
    }
    return true;
  }
}
