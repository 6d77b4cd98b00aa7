// Stand-in for the platform's virtual files: a file on disk (or in memory) by path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

public abstract class VirtualFile extends UserDataHolderBase {
  public abstract String getName();
  public abstract String getPath();
  public abstract boolean isDirectory();
  public abstract VirtualFile getParent();
  public abstract VirtualFile[] getChildren();
  public abstract byte[] contentsToByteArray() throws IOException;

  public boolean isValid() { return true; }
  public boolean isWritable() { return true; }
  public String getUrl() { return "file://" + getPath(); }
  public String getPresentableUrl() { return getPath(); }
  public String getCanonicalPath() { return getPath(); }
  public String getPresentableName() { return getName(); }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public InputStream getInputStream() throws IOException { return new ByteArrayInputStream(contentsToByteArray()); }
  public OutputStream getOutputStream(Object requestor, long newModificationStamp, long newTimeStamp) throws IOException {
    return new java.io.FileOutputStream(getPath());
  }
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp) throws IOException {
    setBinaryContent(content, newModificationStamp, newTimeStamp, null);
  }
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) throws IOException {
    java.nio.file.Files.write(toNioPath(), content);
  }
  public void rename(Object requestor, String newName) throws IOException {
    File from = new File(getPath());
    if (!from.renameTo(new File(from.getParentFile(), newName))) throw new IOException("cannot rename " + getPath());
  }
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) { if (postRunnable != null) postRunnable.run(); }
  /** Re-reads the file (and its children when [recursive]) from disk; this host reads the disk directly, so nothing is cached. */
  public void refresh(boolean asynchronous, boolean recursive) { refresh(asynchronous, recursive, null); }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) if (child.getName().equals(name)) return child;
    return null;
  }

  public Path toNioPath() { return Path.of(getPath()); }

  /** The file's type: the one assigned to it, else the one registered for its extension. */
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    if (this instanceof VirtualFileWithAssignedFileType) {
      com.intellij.openapi.fileTypes.FileType assigned = ((VirtualFileWithAssignedFileType) this).getAssignedFileType();
      if (assigned != null) return assigned;
    }
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }
  public VirtualFileSystem getFileSystem() { return LocalFileSystem.INSTANCE; }
  public long getTimeStamp() { return new File(getPath()).lastModified(); }
  public long getModificationStamp() { return getTimeStamp(); }
  public long getLength() { return new File(getPath()).length(); }

  @Override public String toString() { return getUrl(); }
}
