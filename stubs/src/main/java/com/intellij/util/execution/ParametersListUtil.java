// Stand-in for the platform's splitting and joining of command-line parameter strings (double quotes group, backslash escapes a quote).
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  private ParametersListUtil() {}

  public static List<String> parse(String text) {
    List<String> out = new ArrayList<>();
    if (text == null) return out;
    StringBuilder current = new StringBuilder();
    boolean inQuotes = false, any = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == '"') { current.append('"'); i++; any = true; }
      else if (c == '"') { inQuotes = !inQuotes; any = true; }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (any) { out.add(current.toString()); current.setLength(0); any = false; }
      }
      else { current.append(c); any = true; }
    }
    if (any) out.add(current.toString());
    return out;
  }

  public static String join(List<String> parameters) {
    StringBuilder sb = new StringBuilder();
    for (String p : parameters) {
      if (sb.length() > 0) sb.append(' ');
      sb.append(escape(p));
    }
    return sb.toString();
  }

  public static String join(String... parameters) { return join(java.util.Arrays.asList(parameters)); }

  private static String escape(String p) {
    if (p.isEmpty()) return "\"\"";
    boolean needsQuotes = false;
    for (int i = 0; i < p.length(); i++) if (Character.isWhitespace(p.charAt(i))) { needsQuotes = true; break; }
    String escaped = p.replace("\"", "\\\"");
    return needsQuotes ? "\"" + escaped + "\"" : escaped;
  }
}
