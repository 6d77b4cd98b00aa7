// Stand-in for the platform's per-language extensions: the extension registered for a language (attribute language) in plugin.xml.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionInstances;
import standin.Host;
import standin.Registration;

public class LanguageExtension<T> {
  private final String epName;

  public LanguageExtension(String epName) { this.epName = epName; }

  @SuppressWarnings("unchecked")
  public T forLanguage(Language language) {
    Host.INSTANCE.boot(Host.class.getClassLoader());
    for (Registration reg : Host.INSTANCE.extensions(epName)) {
      if (language.getID().equals(reg.getAttributes().get("language"))) return (T)ExtensionInstances.INSTANCE.instance(reg);
    }
    Language base = language.getBaseLanguage();
    return base == null ? null : forLanguage(base);
  }
}
