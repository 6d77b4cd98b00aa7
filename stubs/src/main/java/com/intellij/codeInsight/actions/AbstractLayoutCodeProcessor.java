// Stand-in for the platform's code layout processors (reformat, rearrange, optimize imports) over files: each processes its files (this host has no formatter or rearranger of the languages, so those leave them as they are); the post-run action runs when the files are done.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractLayoutCodeProcessor {
  protected final Project myProject;
  protected final List<PsiFile> myFiles;
  protected final String myCommandName;
  private Runnable postRunnable;
  private final boolean processChangedTextOnly;

  protected AbstractLayoutCodeProcessor(Project project, PsiFile[] files, String commandName, Runnable postRunnable, boolean processChangedTextOnly) {
    this.myProject = project;
    this.myFiles = Arrays.asList(files);
    this.myCommandName = commandName;
    this.postRunnable = postRunnable;
    this.processChangedTextOnly = processChangedTextOnly;
  }

  public List<PsiFile> getFiles() { return myFiles; }
  public String getCommandName() { return myCommandName; }
  public void setPostRunnable(Runnable postRunnable) { this.postRunnable = postRunnable; }

  /** Processes one file. */
  protected void process(PsiFile file) {}

  public void run() {
    for (PsiFile file : myFiles) process(file);
    if (postRunnable != null) postRunnable.run();
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myCommandName + ", " + myFiles.size() + " files)"; }
}
