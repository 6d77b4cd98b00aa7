// Stand-in for the platform's HTML chunks: raw text and elements that wrap other chunks.
package com.intellij.openapi.util.text;

import java.util.ArrayList;
import java.util.List;

public abstract class HtmlChunk {
  public static Element body() { return tag("body"); }
  public static Element html() { return tag("html"); }
  public static Element tag(String name) { return new Element(name); }
  public static HtmlChunk raw(String text) { return new Raw(text); }

  /** The chunk inside an element. */
  public Element wrapWith(Element element) { return element.child(this); }

  public static final class Raw extends HtmlChunk {
    private final String text;
    Raw(String text) { this.text = text; }
    @Override public String toString() { return text; }
  }

  public static final class Element extends HtmlChunk {
    private final String name;
    private final List<HtmlChunk> children = new ArrayList<>();
    Element(String name) { this.name = name; }
    public Element child(HtmlChunk chunk) { children.add(chunk); return this; }
    public Element addRaw(String text) { return child(raw(text)); }
    @Override public String toString() {
      StringBuilder sb = new StringBuilder("<").append(name).append('>');
      for (HtmlChunk c : children) sb.append(c);
      return sb.append("</").append(name).append('>').toString();
    }
  }
}
