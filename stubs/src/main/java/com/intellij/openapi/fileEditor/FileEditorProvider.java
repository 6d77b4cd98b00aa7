// Stand-in for the platform's file editor providers: the files a provider accepts and the editors it makes (a Java interface, so its type id is read as getEditorTypeId() or editorTypeId).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

public interface FileEditorProvider {
  ExtensionPointName<FileEditorProvider> EP_FILE_EDITOR_PROVIDER = new ExtensionPointName<>("com.intellij.fileEditorProvider");

  String getEditorTypeId();

  boolean accept(Project project, VirtualFile file);

  FileEditor createEditor(Project project, VirtualFile file);

  default FileEditorState readState(Element sourceElement, Project project, VirtualFile file) { return FileEditorState.INSTANCE; }

  default void writeState(FileEditorState state, Project project, Element targetElement) {}

  default FileEditorPolicy getPolicy() { return FileEditorPolicy.NONE; }

  default void disposeEditor(FileEditor editor) { Disposer.INSTANCE.dispose(editor); }
}
