// Stand-in for the platform's file type registry: the types that plugin.xml registers (fileType elements), found by name and extension.
package com.intellij.openapi.fileTypes;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import standin.Host;
import standin.Instances;
import standin.Registration;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private volatile List<Object[]> registered;

  public static FileTypeManager getInstance() { return INSTANCE; }

  /** Each registered type with its extensions: {FileType, String[] extensions}. */
  private List<Object[]> registered() {
    List<Object[]> result = registered;
    if (result != null) return result;
    result = new ArrayList<>();
    Host.INSTANCE.boot(Host.class.getClassLoader());
    for (Registration reg : Host.INSTANCE.extensions("com.intellij.fileType")) {
      String className = reg.getAttributes().get("implementationClass");
      if (className == null) continue;
      try {
        Class<?> cls = Instances.INSTANCE.loadClass(className);
        String fieldName = reg.getAttributes().getOrDefault("fieldName", "INSTANCE");
        Object type;
        try {
          Field field = cls.getField(fieldName);
          type = field.get(null);
        }
        catch (NoSuchFieldException e) {
          type = Instances.INSTANCE.create(cls, null, null);
        }
        String extensions = reg.getAttributes().getOrDefault("extensions", "");
        result.add(new Object[]{type, extensions.isEmpty() ? new String[0] : extensions.split(";")});
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot create file type " + className, e);
      }
    }
    registered = result;
    return result;
  }

  private final java.util.Map<String, FileType> added = new java.util.concurrent.ConcurrentHashMap<>();

  public FileType findFileTypeByName(String name) {
    if (added.containsKey(name)) return added.get(name);
    for (Object[] entry : registered()) if (((FileType)entry[0]).getName().equals(name)) return (FileType)entry[0];
    if (PlainTextFileType.INSTANCE.getName().equals(name)) return PlainTextFileType.INSTANCE;
    return null;
  }

  public FileType getFileTypeByExtension(String extension) {
    String ext = extension.toLowerCase(Locale.ROOT);
    for (Object[] entry : registered()) for (String e : (String[])entry[1]) if (e.toLowerCase(Locale.ROOT).equals(ext)) return (FileType)entry[0];
    if (ext.equals("txt")) return PlainTextFileType.INSTANCE;
    return UnknownFileType.INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }
}
