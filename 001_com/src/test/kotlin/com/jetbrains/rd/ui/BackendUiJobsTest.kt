package com.jetbrains.rd.ui

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.EmptyAction
import com.jetbrains.ide.model.uiautomation.BeAnimatedIcon
import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeDialog
import com.jetbrains.ide.model.uiautomation.BeEventLog
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeTabbedControl
import com.jetbrains.ide.model.uiautomation.BeToolbarComboWidget
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.ide.model.uiautomation.PredefinedType
import com.jetbrains.rd.ui.bedsl.demo.DemoTogglesTab
import com.jetbrains.rd.ui.bedsl.demo.DemoUITestModel
import com.jetbrains.rd.ui.bindable.BeActionManager
import com.jetbrains.rd.ui.bindable.ConverterStorage
import com.jetbrains.rd.ui.bindable.ExtensionStorage
import com.jetbrains.rd.ui.bindable.UILogManager
import com.jetbrains.rd.ui.bindable.getAction
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.TestBackend
import com.jetbrains.rdclient.onEdt
import com.jetbrains.rdclient.withSettings
import com.intellij.openapi.wm.impl.ToolbarComboWidget
import com.intellij.util.ui.AsyncProcessIcon
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import com.intellij.openapi.project.ProjectManager
import standin.Jobs
import java.io.File
import javax.swing.JLabel
import javax.swing.JPanel

class BackendUiJobsTest {
  @Test
  fun `demo toggles tab builds three tabs bound to the model (J4)`() {
    val model = DemoUITestModel("long")
    val lifetime = LifetimeDefinition()
    val tabs = DemoTogglesTab(model).content(lifetime) as BeTabbedControl
    assertEquals(listOf("Checkboxes", "Radio buttons", "Radio groups"), tabs.tabs.map { it.first })
    val wrapCheckbox = (tabs.tabs[0].second as BeGrid).rows[2] as BeCheckbox
    model.boolQProperty.set(true)
    assertEquals(true, wrapCheckbox.checked.value)
  }

  @Test
  fun `an action becomes a backend action control with its id, or a made-up id (J5)`() {
    val session = TestBackend.session
    val action = ActionManager.getInstance().getAction("TriggerRecoveryEditorStates")!!
    val control = BeActionManager.getInstance(session).getBeAction(LifetimeDefinition(), action)!!
    assertEquals("TriggerRecoveryEditorStates", control.actionId)
    assertEquals(true, control.enabled.value)
    val unregistered = object : com.intellij.openapi.actionSystem.AnAction() { override fun actionPerformed(e: com.intellij.openapi.actionSystem.AnActionEvent) {} }
    assertTrue(BeActionManager.getInstance(session).getBeAction(LifetimeDefinition(), unregistered)!!.actionId.startsWith("dynamic#"))
  }

  @Test
  fun `the host's backend UI gets controls as the filters decide (J5)`(@TempDir folder: File) {
    withSettings("standin.action" to "TriggerRecoveryEditorStates,EditorEnter,EditorTab", "standin.actionFilter" to "TriggerRecoveryEditorStates=DISABLE,EditorEnter=REMOVE,EditorTab=FORBIDDEN") {
      val lines = Jobs.run(ProjectManager.open(folder), "beAction:BeActionManager").lines()
      // A disabled action gets a plain model of its template presentation; a forbidden one a disabled control.
      assertTrue(lines[0].endsWith("enabled=false model=ActionModel(\"Trigger Recovery of Editor States\", enabled=true)"), lines[0])
      assertEquals("EditorEnter: filters decided REMOVE -> no control", lines[1])
      assertTrue(lines[2].endsWith("id=EditorTab enabled=false model=none"), lines[2])
    }
  }

  @Test
  fun `components are found by data id while their lifetime lasts (J6)`() {
    val storage = ConverterStorage.getInstance(TestBackend.session)
    val control = BeAnimatedIcon(PredefinedType.DEFAULT, "x")
    val component = JPanel()
    val lifetime = LifetimeDefinition()
    storage.storeComponent(component, control, lifetime)
    val id = control.dataId.valueOrNull!!
    assertSame(component, storage.tryGetComponentByDataId(id))
    var applied: Any? = null
    ExtensionStorage.getInstance(TestBackend.session).registerViewExtension(lifetime, id.toString()) { model, _ -> applied = model }
    assertSame(control, applied)
    lifetime.terminate()
    assertNull(storage.tryGetComponentByDataId(id))
    // A component of an eternal lifetime is not stored.
    val eternal = BeAnimatedIcon(PredefinedType.DEFAULT, "y")
    storage.storeComponent(JPanel(), eternal, Lifetime.Eternal)
    assertNull(storage.tryGetComponentByDataId(eternal.dataId.valueOrNull!!))
  }

  @Test
  fun `the current event log is that of the last dialog still open (J7)`() {
    val manager = UILogManager.getInstance()
    val first = LifetimeDefinition()
    val second = LifetimeDefinition()
    manager.registerHolder(BeDialog(BeGrid(emptyList()), BeEventLog()), first)
    val dialog = BeDialog(BeGrid(emptyList()), BeEventLog())
    manager.registerHolder(dialog, second)
    assertSame(dialog, manager.getCurrentHolder()!!.control)
    second.terminate()
    assertTrue(manager.getCurrentHolder()!!.control !== dialog)
    first.terminate()
  }

  @Test
  fun `view binders make the views of controls (J8)`() = onEdt {
    val lifetime = LifetimeDefinition()
    val spinnerModel = BeAnimatedIcon(PredefinedType.PROCESS_ICON, "busy")
    val spinner = spinnerModel.getView(lifetime)
    assertTrue(spinner is AsyncProcessIcon)
    spinnerModel.visible.set(ControlVisibility.Hidden)
    assertTrue(!spinner.isVisible)
    assertEquals(RdUiBundle.message("becontrols.async.icons.only"), (BeAnimatedIcon(PredefinedType.DEFAULT, "").getView(lifetime) as JLabel).text)
    val unavailable = BeBackendIdeAction(null, "NoSuchAction").getAction(lifetime)
    assertTrue(unavailable is EmptyAction)
    assertEquals(RdUiBundle.message("action.unavailable"), unavailable!!.templatePresentation.text)
  }

  @Test
  fun `a toolbar widget made by its binder follows the backend's listener count and reports presses (J9)`() = onEdt {
    val lifetime = LifetimeDefinition()
    val model = BeToolbarComboWidget()
    val widget = model.getView(lifetime) as ToolbarComboWidget
    model.text.set("Run")
    model.isExpandable.set(false)
    model.listenersCount.set(3)
    model.listenersCount.set(2)
    val fired = ArrayList<Int>()
    model.doListener.advise(lifetime) { fired += it }
    widget.press()
    assertEquals("Run", widget.text)
    // The listener that is too many is the last one, so the two left fire indices 0 and 1.
    assertEquals(listOf(0, 1), fired)
  }
}
