// Stand-in for the platform's RecentFilesSEContributor: the files open in editors whose names contain the pattern, as PSI files.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

public class RecentFilesSEContributor extends AbstractGotoSEContributor {
  public RecentFilesSEContributor(AnActionEvent event) { super(event); }

  @Override public String getGroupName() { return "Recent Files"; }

  @Override
  public void fetchWeightedElements(String pattern, ProgressIndicator progressIndicator, Processor<? super FoundItemDescriptor<Object>> consumer) {
    if (myProject == null) return;
    for (VirtualFile file : FileEditorManager.getInstance(myProject).getOpenFiles()) {
      progressIndicator.checkCanceled();
      if (!file.getName().toLowerCase().contains(pattern.toLowerCase())) continue;
      Object psi = com.intellij.psi.PsiManager.getInstance(myProject).findFile(file);
      if (!consumer.process(new FoundItemDescriptor<>(psi != null ? psi : file, 0))) return;
    }
  }

  /** A recent file shows where it lies: its path. */
  @Override
  public ExtendedInfo createExtendedInfo() {
    return new ExtendedInfo(item -> {
      VirtualFile file = item instanceof com.intellij.psi.PsiFile psi ? psi.getVirtualFile() : item instanceof VirtualFile v ? v : null;
      return file == null ? null : file.getPath();
    }, item -> null);
  }

  public static class Factory {}
}
