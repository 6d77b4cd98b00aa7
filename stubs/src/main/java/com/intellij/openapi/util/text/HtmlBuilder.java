// Stand-in for the platform's HTML builder: chunks appended in order.
package com.intellij.openapi.util.text;

public class HtmlBuilder {
  private final StringBuilder sb = new StringBuilder();

  public HtmlBuilder append(HtmlChunk chunk) { sb.append(chunk); return this; }
  public HtmlBuilder append(String text) { sb.append(text.replace("&", "&amp;").replace("<", "&lt;")); return this; }
  public HtmlChunk.Element wrapWith(HtmlChunk.Element element) { return element.child(HtmlChunk.raw(sb.toString())); }
  @Override public String toString() { return sb.toString(); }
}
