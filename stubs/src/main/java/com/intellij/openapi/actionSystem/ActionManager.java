// Stand-in for the platform's ActionManager: the actions and groups that plugin.xml files register, by id. Declared in Java, as on the platform, so that getAction answers the platform's type (null for an unknown id).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.actionSystem.ex.ActionManagerEx;
import com.intellij.openapi.editor.actions.BasicEditorActions;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.swing.KeyStroke;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import standin.ActionRegistration;
import standin.Host;
import standin.Instances;

public class ActionManager {
  private final Map<String, AnAction> made = new LinkedHashMap<>();

  public synchronized AnAction getAction(String id) {
    AnAction known = made.get(id);
    if (known != null) return known;
    ActionRegistration reg = Host.INSTANCE.getActions().get(id);
    if (reg == null) {
      AnAction editorAction = BasicEditorActions.create(id);
      if (editorAction != null) made.put(id, editorAction);
      return editorAction;
    }
    AnAction action = reg.getClassName() != null ? (AnAction) Instances.INSTANCE.create(Instances.INSTANCE.loadClass(reg.getClassName()), null, null) : new DefaultActionGroup();
    String text = reg.getElement().getAttribute("text");
    if (!text.isEmpty()) action.getTemplatePresentation().setText(text, true);
    List<Shortcut> shortcuts = new ArrayList<>();
    for (Element child : children(reg.getElement())) {
      if (child.getTagName().equals("keyboard-shortcut")) {
        KeyStroke second = child.hasAttribute("second-keystroke") ? KeyStroke.getKeyStroke(child.getAttribute("second-keystroke")) : null;
        shortcuts.add(new KeyboardShortcut(KeyStroke.getKeyStroke(child.getAttribute("first-keystroke")), second));
      }
    }
    if (!shortcuts.isEmpty()) action.setShortcutSet(new CustomShortcutSet(shortcuts.toArray(new Shortcut[0])));
    made.put(id, action);
    if (reg.isGroup() && action instanceof DefaultActionGroup group) {
      for (Element child : children(reg.getElement())) {
        String childId = child.getAttribute("id");
        if (!childId.isEmpty()) {
          AnAction childAction = getAction(childId);
          if (childAction != null) group.add(childAction);
        }
      }
    }
    return action;
  }

  private static List<Element> children(Element element) {
    List<Element> out = new ArrayList<>();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) out.add(e);
    return out;
  }

  public synchronized String getId(AnAction action) {
    for (Map.Entry<String, AnAction> entry : made.entrySet()) if (entry.getValue() == action) return entry.getKey();
    return null;
  }

  public synchronized void registerAction(String id, AnAction action) { made.put(id, action); }

  public synchronized void replaceAction(String id, AnAction action) { made.put(id, action); }

  /** A toolbar of the group's actions: a row (or column) of buttons that run them. */
  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) { return new SimpleActionToolbar(place, group, horizontal); }

  public synchronized List<String> getActionIdList(String prefix) {
    LinkedHashSet<String> ids = new LinkedHashSet<>(Host.INSTANCE.getActions().keySet());
    ids.addAll(made.keySet());
    List<String> out = new ArrayList<>();
    for (String id : ids) if (id.startsWith(prefix)) out.add(id);
    return out;
  }

  private static final class Holder {
    static final ActionManager MANAGER = create();
    private static ActionManager create() { Host.INSTANCE.boot(Host.class.getClassLoader()); return new ActionManagerEx(); }
  }

  public static ActionManager getInstance() { return Holder.MANAGER; }
}
