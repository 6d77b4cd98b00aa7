// Stand-in for the platform's editor: the document it shows, declared as a Java getter so that callers may read it either way (getDocument() or document).
package com.intellij.openapi.editor;

public interface EditorDocumentHolder {
  Document getDocument();
}
