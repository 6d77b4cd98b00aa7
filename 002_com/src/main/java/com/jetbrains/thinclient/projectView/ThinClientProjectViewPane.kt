/*
 * Provides a project-view pane whose Swing tree shows nodes from ThinClientTreeModel, loaded
 * through an AsyncTreeModel. createComponent builds the tree once, installs its click, key, popup,
 * speed-search and drag-and-drop handlers, and publishes it through treeProperty. Selection works
 * through tree visitors: a node id becomes a ThinClientTreeVisitor, and the file-based select-in
 * target is the fallback. Refresh requests go through model.runOrInvokeLater before the async
 * model is walked. A companion object decodes string constants on demand and caches each one after
 * its first use.
 */
package com.jetbrains.thinclient.projectView

import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.projectView.impl.AbstractProjectViewPane
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.TreeUIHelper
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.OpenSourceUtil
import com.intellij.util.application
import com.intellij.util.ui.tree.TreeUtil
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDSource
import com.jetbrains.thinclient.projectView.dnd.ThinClientDnDTarget
import com.jetbrains.thinclient.projectView.nodes.ThinClientProjectViewNode
import java.awt.event.MouseEvent
import java.awt.event.MouseListener
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

/**
 * Every support flag below returns false, so the view options that depend on them are not offered
 * for this pane.
 */
@Suppress("UnstableApiUsage")
class ThinClientProjectViewPane(val binding: ThinClientProjectViewPaneBinding) : AbstractProjectViewPane(binding.project), AbstractProjectViewPane.ProjectViewPaneWithAsyncSelect {
  override fun getId() = binding.model.id
  override fun getWeight() = binding.model.weight
  override fun getTitle() = binding.model.name
  override fun getIcon(): Icon = binding.model.icon?.fromModel() ?: AllIcons.Toolwindows.ToolWindowProject

  override fun supportsManualOrder() = false
  override fun supportsAbbreviatePackageNames() = false
  override fun supportsCompactDirectories() = false
  override fun supportsFlattenModules() = false
  override fun supportsHideEmptyMiddlePackages() = false
  override fun supportsShowExcludedFiles() = false
  override fun supportsShowLibraryContents() = false
  override fun supportsShowModules() = false
  override fun supportsFoldersAlwaysOnTop() = false
  override fun supportsSortByType() = false
  override fun supportsSortByTime() = false

  val model = ThinClientTreeModel(binding)

  /**
   * Wraps the model so nodes load in the background, and registers this pane as the parent
   * disposable so the wrapper is released together with the pane.
   */
  private val myAsyncTreeModel = AsyncTreeModel(model, true, this)
  private var myPanel: JComponent? = null

  /**
   * One instance is kept, so createSelectInTarget and the fallback in selectCB share the same
   * target.
   */
  val selectInTarget = ThinClientProjectViewSelectInTarget(this)
  public override fun createSelectInTarget(): ThinClientProjectViewSelectInTarget = selectInTarget

  /**
   * Holds the tree once createComponent has built it and is reset to null in dispose, so observers
   * can follow the tree's lifetime.
   */
  val treeProperty = Property<JTree?>(null)

  /**
   * The tree and its listeners are created only on the first call, so repeated calls never install
   * handlers twice; later calls only refresh the existing scroll pane.
   */
  override fun createComponent(): JComponent {
    if (myTree == null) {
      myTree = ThinClientProjectViewTree(myProject, myAsyncTreeModel)
      myTree.also { tree ->
        tree.name = id + decryptString(-482551723, -482555438, 482559230)
        tree.isRootVisible = false
        tree.showsRootHandles = true
        TreeUtil.installActions(tree)
        ToolTipManager.sharedInstance().registerComponent(tree)
        object : DoubleClickListener() {
          override fun onDoubleClick(event: MouseEvent): Boolean {
            // Double clicks on empty space return false, so only a click on a row opens sources
            // from the tree's data context.
            if (tree.getPathForLocation(event.x, event.y) == null) return false
            OpenSourceUtil.openSourcesFrom(DataManager.getInstance().getDataContext(tree), true)
            return true
          }
        }.installOn(tree)
        // enableDnD registers with myTree, so it must run after the tree has been assigned above.
        initTreeHandlers()
        enableDnD()
        TreeUIHelper.getInstance().installTreeSpeedSearch(tree)
        treeProperty.set(tree)

        tree.addMouseListener(object : MouseListener {
          override fun mouseClicked(e: MouseEvent?) {}
          // Any press inside the tree closes the popup returned by
          // PopupManagerImpl.getActivePopup, but only while that popup is visible.
          override fun mousePressed(p0: MouseEvent?) {
            val popup = PopupManagerImpl.getActivePopup() ?: return
            if (!popup.isVisible)
              return
            popup.closeOk(null)
          }
          override fun mouseReleased(p0: MouseEvent?) {}
          override fun mouseEntered(p0: MouseEvent?) {}
          override fun mouseExited(p0: MouseEvent?) {}
        })

        PopupHandler.installPopupMenu(tree, binding.model.popupActionGroup, decryptString(-482551726, 482570523, 482559230))
      }
    }

    if (myPanel == null) {
      myPanel = ScrollPaneFactory.createScrollPane(myTree)
    } else {
      // Reusing the panel keeps its tree; updating the component tree UI applies the current look
      // and feel to it.
      SwingUtilities.updateComponentTreeUI(myPanel)
    }
    return myPanel!!
  }

  override fun dispose() {
    // The property is cleared before the base disposal, so observers drop the tree before the pane
    // is torn down.
    treeProperty.set(null)
    super.dispose()
  }

  /**
   * The same ThinClientCopyPasteProvider serves delete, copy, cut and paste for this pane.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    sink.set(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.COPY_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.CUT_PROVIDER, ThinClientCopyPasteProvider)
    sink.set(PlatformDataKeys.PASTE_PROVIDER, ThinClientCopyPasteProvider)

    val nodes = getSelectedNodes()
    val files = getSelectedVirtualFiles()
    // The single-value keys are set only for exactly one item. For example, with two selected
    // nodes where only one has a virtual file, SELECTED_ITEM is null while VIRTUAL_FILE holds that
    // one file.
    sink.set(PlatformCoreDataKeys.SELECTED_ITEM, nodes.singleOrNull())
    sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, nodes)
    sink.set(CommonDataKeys.VIRTUAL_FILE, files.singleOrNull())
    // An empty selection publishes null rather than an empty array.
    sink.set(CommonDataKeys.VIRTUAL_FILE_ARRAY, if (files.isNotEmpty()) files else null)
  }

  private fun initTreeHandlers() {
    // Escape is enabled only while cutMarker holds entries; it clears them and reloads the model
    // from the root.
    object : DumbAwareAction() {
      override fun getActionUpdateThread() = ActionUpdateThread.EDT
      override fun actionPerformed(e: AnActionEvent) {
        ThinClientCopyPasteProvider.cutMarker.clear()
        updateFromRoot()
      }
      override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = ThinClientCopyPasteProvider.cutMarker.any()
      }
    }.registerCustomShortcutSet(CommonShortcuts.ESCAPE, tree)

    // Enter opens the sources for the action's data context, the same as a double click on a row.
    val enterHandler = object : DumbAwareAction() {
      override fun getActionUpdateThread() = ActionUpdateThread.EDT
      override fun actionPerformed(e: AnActionEvent) {
        OpenSourceUtil.openSourcesFrom(e.dataContext, true)
      }
    }
    enterHandler.registerCustomShortcutSet(CommonShortcuts.ENTER, tree)
  }

  override fun enableDnD() {
    // Registration needs three things: a non-headless application, a model with dndEnabled, and
    // the registry flag.
    if (application.isHeadlessEnvironment) return
    if (!binding.model.dndEnabled) return
    if (Registry.`is`(decryptString(-1908104600, -1908101748, 1908096718))) {
      val dndTarget = ThinClientDnDTarget(this)
      val dndSource = ThinClientDnDSource(this)

      DnDManager.getInstance().apply {
        registerSource(dndSource, myTree)
        registerTarget(dndTarget, myTree)
      }
    }
  }

  /**
   * The restoreExpandedPaths argument is ignored; expanded paths are always saved and restored.
   */
  override fun updateFromRoot(restoreExpandedPaths: Boolean): ActionCallback {
    return updateFromRoot()
  }

  fun updateFromRoot(): ActionCallback {
    // Before createComponent has run there is no tree, so the callback is rejected.
    if (myTree == null) return ActionCallback.REJECTED
    // Paths are saved before invalidation and restored after it, so the rebuilt tree reopens the
    // same branches.
    saveExpandedPaths()
    model.invalidate()
    restoreExpandedPaths()
    return ActionCallback.DONE
  }

  fun updatePresentationsFromRoot() {
    if (myTree == null) return
    // allowLoading is false, so the visitor walks only nodes that are already loaded, collecting
    // every path it reaches. Those paths are refreshed as presentation-only changes (structure =
    // false).
    model.runOrInvokeLater {
      val paths = mutableListOf<TreePath>()
      myAsyncTreeModel.accept(TreeVisitor { path -> paths.add(path) ; TreeVisitor.Action.CONTINUE }, false).onSuccess {
        model.refresh(paths, false)
      }
    }
  }

  /**
   * Walks the async model with the caller's visitor and refreshes the single path it finds;
   * structure chooses a structural or presentation-only refresh.
   */
  fun refresh(visitor: TreeVisitor, allowLoading: Boolean, structure: Boolean) {
    model.runOrInvokeLater {
      val promise = myAsyncTreeModel.accept(visitor, allowLoading)
      promise.onSuccess {
        // A visitor that finds no path resolves with null, and nothing is refreshed.
        if (it != null)
          model.refresh(listOf(it), structure)
      }
    }
  }

  override fun select(element: Any?, file: VirtualFile?, requestFocus: Boolean) {
    selectCB(element, file, requestFocus)
  }

  /**
   * Tries to select by node id first. A missing node or id yields a cancelled promise, so the
   * error branch runs and falls back to locating the file through selectInTarget. The callback is
   * rejected only when there is no file or that lookup fails too.
   */
  override fun selectCB(element: Any?, file: VirtualFile?, requestFocus: Boolean): ActionCallback {
    val res = ActionCallback()
    val node = element as? ThinClientProjectViewNode
    (if (node?.id != null) select(node.id!!, requestFocus)
    else Promises.cancelledPromise())
      .onSuccess { res.setDone() }
      .onError {
        if (file != null) {
          selectInTarget.selectIn(myProject, file, requestFocus).onSuccess { res.setDone() }
            .onError { res.setRejected() }
        }
        else
          res.setRejected()
      }
    return res
  }

  /**
   * Looks up the node with the given id in binding.model, using a ThinClientTreeVisitor.
   */
  fun select(id: Int, requestFocus: Boolean): Promise<TreePath> {
    return select(ThinClientTreeVisitor(binding.model, id), requestFocus)
  }

  /**
   * promiseMakeVisible expands the tree down to the visited path. The returned promise resolves
   * with that path, or with null when nothing matched; in that case nothing is selected and focus
   * is left alone.
   */
  fun select(visitor: TreeVisitor, requestFocus: Boolean): Promise<TreePath> {
    return TreeUtil.promiseMakeVisible(tree, visitor)
      .onSuccess {
        if (it == null) return@onSuccess
        tree.let { tree ->
          TreeUtil.selectPath(tree, it)
        }
        if (requestFocus) {
          tree.requestFocus()
        }
      }
  }

  private fun getSelectedNodes(): Array<AbstractTreeNode<*>> = super.getSelectedNodes(AbstractTreeNode::class.java).toTypedArray()
  /**
   * Nodes that are not ThinClientProjectViewNode, or that have no virtual file, are skipped, so
   * this array can be shorter than the node selection.
   */
  private fun getSelectedVirtualFiles(): Array<VirtualFile> = getSelectedNodes().mapNotNull { (it as? ThinClientProjectViewNode)?.virtualFile }.toTypedArray()

  companion object {
    // Strings are kept encrypted and decoded on first use.
    private val encryptedStrings: Array<String?>
    // Caches decoded strings by slot, so each slot is decoded once and later calls return the
    // cached value.
    private val decryptedStrings = arrayOfNulls<String>(23)

    init {
      val strings = arrayOfNulls<String>(23)
      // The second call starts at the count returned by the first, so the two packed sources fill
      // consecutive slots of one array.
      val count = unpackStrings("", 7, 81, strings, 0)
      unpackStrings("", 4, 25, strings, count)
      encryptedStrings = strings
    }

    // Splits a packed string into length-prefixed parts and removes the first encoding layer.
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      // The first part's length is given by firstLength. Every later length is read from the
      // character right after the previous part, and then the read position skips that character.
      var count = start
      var pos = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(pos, pos + length).toCharArray()
        var i = 0
        do {
          // Each character is XORed with key combined with a repeating seven-value mask. For
          // example, with key 1 the first character uses 1 xor 92 = 93.
          val mask = when (i % 7) {
            0 -> 92
            1 -> 45
            2 -> 82
            3 -> 121
            4 -> 7
            5 -> 1
            else -> 27
          }
          chars[i] = (chars[i].code xor (key xor mask)).toChar()
          i++
        } while (i < chars.size)
        target[count++] = String(chars).intern()
        pos += length
        // Returns the next free slot index once the read position reaches the end of the packed
        // string.
        if (pos >= packed.length) return count
        length = packed[pos].code
        pos++
      }
    }

    private fun decryptString(index: Int, seed: Int, salt: Int): String {
      // The slot comes from the low 16 bits of index, salt and the constant XORed together, so it
      // must fall below the 23 cache entries.
      val slot = (index xor salt xor 0xffff9ca8.toInt()) and 0xffff
      if (decryptedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The low byte of the first encoded character selects an offset from this table, and that
        // offset is subtracted from both starting keys.
        val offset = when (chars[0].code and 0xff) {
          0 -> 33; 1 -> 108; 2 -> 54; 3 -> 10; 4 -> 107; 5 -> 228; 6 -> 163; 7 -> 50; 8 -> 0; 9 -> 81
          10 -> 160; 11 -> 249; 12 -> 164; 13 -> 112; 14 -> 121; 15 -> 223; 16 -> 238; 17 -> 231; 18 -> 194; 19 -> 208
          20 -> 235; 21 -> 134; 22 -> 38; 23 -> 101; 24 -> 99; 25 -> 233; 26 -> 16; 27 -> 178; 28 -> 230; 29 -> 22
          30 -> 47; 31 -> 97; 32 -> 35; 33 -> 18; 34 -> 75; 35 -> 162; 36 -> 95; 37 -> 199; 38 -> 4; 39 -> 193
          40 -> 118; 41 -> 130; 42 -> 43; 43 -> 189; 44 -> 222; 45 -> 144; 46 -> 165; 47 -> 151; 48 -> 123; 49 -> 46
          50 -> 59; 51 -> 71; 52 -> 161; 53 -> 77; 54 -> 103; 55 -> 186; 56 -> 17; 57 -> 171; 58 -> 139; 59 -> 24
          60 -> 146; 61 -> 219; 62 -> 31; 63 -> 9; 64 -> 180; 65 -> 147; 66 -> 19; 67 -> 158; 68 -> 237; 69 -> 25
          70 -> 215; 71 -> 111; 72 -> 39; 73 -> 175; 74 -> 174; 75 -> 152; 76 -> 28; 77 -> 154; 78 -> 15; 79 -> 176
          80 -> 214; 81 -> 148; 82 -> 20; 83 -> 153; 84 -> 229; 85 -> 255; 86 -> 6; 87 -> 21; 88 -> 232; 89 -> 224
          90 -> 94; 91 -> 5; 92 -> 62; 93 -> 185; 94 -> 170; 95 -> 12; 96 -> 248; 97 -> 242; 98 -> 113; 99 -> 61
          100 -> 84; 101 -> 190; 102 -> 80; 103 -> 122; 104 -> 65; 105 -> 63; 106 -> 239; 107 -> 109; 108 -> 88; 109 -> 198
          110 -> 92; 111 -> 51; 112 -> 209; 113 -> 218; 114 -> 211; 115 -> 13; 116 -> 30; 117 -> 26; 118 -> 72; 119 -> 254
          120 -> 132; 121 -> 234; 122 -> 114; 123 -> 120; 124 -> 133; 125 -> 124; 126 -> 241; 127 -> 23; 128 -> 125; 129 -> 36
          130 -> 179; 131 -> 140; 132 -> 210; 133 -> 98; 134 -> 131; 135 -> 106; 136 -> 79; 137 -> 137; 138 -> 202; 139 -> 204
          140 -> 83; 141 -> 8; 142 -> 45; 143 -> 64; 144 -> 244; 145 -> 85; 146 -> 236; 147 -> 135; 148 -> 3; 149 -> 87
          150 -> 138; 151 -> 243; 152 -> 221; 153 -> 207; 154 -> 197; 155 -> 44; 156 -> 205; 157 -> 82; 158 -> 70; 159 -> 168
          160 -> 177; 161 -> 37; 162 -> 34; 163 -> 183; 164 -> 167; 165 -> 225; 166 -> 41; 167 -> 56; 168 -> 116; 169 -> 203
          170 -> 156; 171 -> 100; 172 -> 67; 173 -> 143; 174 -> 195; 175 -> 102; 176 -> 126; 177 -> 240; 178 -> 252; 179 -> 182
          180 -> 191; 181 -> 96; 182 -> 74; 183 -> 200; 184 -> 14; 185 -> 157; 186 -> 27; 187 -> 40; 188 -> 32; 189 -> 49
          190 -> 90; 191 -> 142; 192 -> 128; 193 -> 217; 194 -> 136; 195 -> 196; 196 -> 145; 197 -> 188; 198 -> 78; 199 -> 226
          200 -> 181; 201 -> 227; 202 -> 11; 203 -> 173; 204 -> 206; 205 -> 192; 206 -> 166; 207 -> 115; 208 -> 52; 209 -> 159
          210 -> 48; 211 -> 55; 212 -> 1; 213 -> 172; 214 -> 53; 215 -> 253; 216 -> 89; 217 -> 66; 218 -> 201; 219 -> 169
          220 -> 247; 221 -> 104; 222 -> 73; 223 -> 60; 224 -> 187; 225 -> 57; 226 -> 245; 227 -> 149; 228 -> 220; 229 -> 127
          230 -> 29; 231 -> 250; 232 -> 141; 233 -> 212; 234 -> 155; 235 -> 129; 236 -> 69; 237 -> 76; 238 -> 119; 239 -> 2
          240 -> 216; 241 -> 251; 242 -> 110; 243 -> 42; 244 -> 184; 245 -> 86; 246 -> 213; 247 -> 117; 248 -> 93; 249 -> 150
          250 -> 7; 251 -> 91; 252 -> 246; 253 -> 68; 254 -> 105
          else -> 58
        }
        // Even positions start from the low byte of seed xor salt, odd positions from the next
        // byte, each wrapped into 0..255. For example, a low byte of 16 with offset 33 gives 16 -
        // 33 = -17, plus 256 = 239.
        val mixed = seed xor salt
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) evenKey += 256
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) oddKey += 256
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // After each character is decoded, its key is rotated right by three within eight bits
            // and XORed with the decoded character. For example, key 1 becomes 32 xor that
            // character's code.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          } else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Interning lets repeated decoded values share one String instance.
        decryptedStrings[slot] = String(chars).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
