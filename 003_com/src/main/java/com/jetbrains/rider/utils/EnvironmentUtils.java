package com.jetbrains.rider.utils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands the references in run configuration strings: {@code $(Name)} to an MSBuild property,
 * {@code %NAME%}, {@code ${NAME}} and {@code $NAME} to an environment variable. A reference with no
 * value is left as written; a null string stays null.
 */
public final class EnvironmentUtils {
  private static final Pattern MS_BUILD_REFERENCE = Pattern.compile("\\$\\(([A-Za-z_][A-Za-z0-9_.\\-]*)\\)");
  private static final Pattern ENVIRONMENT_REFERENCE =
    Pattern.compile("%([A-Za-z_][A-Za-z0-9_()]*)%|\\$\\{([A-Za-z_][A-Za-z0-9_]*)}|\\$([A-Za-z_][A-Za-z0-9_]*)");

  private EnvironmentUtils() {}

  public static Set<String> extractMSBuildVariableNames(String value) {
    Set<String> names = new LinkedHashSet<>();
    Matcher m = MS_BUILD_REFERENCE.matcher(value);
    while (m.find()) names.add(m.group(1));
    return names;
  }

  public static String expandVariables(String value, Map<String, String> environment, Map<String, String> msBuildProperties) {
    if (value == null) return null;
    StringBuilder withProperties = new StringBuilder();
    Matcher m = MS_BUILD_REFERENCE.matcher(value);
    while (m.find()) {
      String property = msBuildProperties.get(m.group(1));
      m.appendReplacement(withProperties, Matcher.quoteReplacement(property != null ? property : m.group()));
    }
    m.appendTail(withProperties);

    StringBuilder result = new StringBuilder();
    Matcher e = ENVIRONMENT_REFERENCE.matcher(withProperties);
    while (e.find()) {
      String name = e.group(1) != null ? e.group(1) : e.group(2) != null ? e.group(2) : e.group(3);
      String variable = lookup(environment, name);
      e.appendReplacement(result, Matcher.quoteReplacement(variable != null ? variable : e.group()));
    }
    e.appendTail(result);
    return result.toString();
  }

  /** Windows variable names are case-insensitive. */
  private static String lookup(Map<String, String> environment, String name) {
    String value = environment.get(name);
    if (value != null || !System.getProperty("os.name").startsWith("Windows")) return value;
    for (Map.Entry<String, String> entry : environment.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(name)) return entry.getValue();
    }
    return null;
  }
}
