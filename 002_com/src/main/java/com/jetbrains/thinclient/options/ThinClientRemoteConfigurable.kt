/*
 * Shows one settings page whose content is built elsewhere and delivered through a
 * ConfigurableModel registered in a RemoteSettingsSession. The page starts as a loading panel.
 * When that panel becomes visible, requestContent publishes a ConfigurableComponent, and the reply
 * becomes a Swing view, or a list of links to child pages when the reply is empty. An optional top
 * component follows the same request-and-reply path and is wired to the settings editor's
 * TopComponentController once both sides exist. isModified, apply and reset are forwarded as
 * signals on the model, and all subscriptions hang on one nested lifetime that disposeUIResources
 * ends.
 */
package com.jetbrains.thinclient.options

import com.intellij.ide.IdeBundle
import com.intellij.ide.b.V
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.options.ex.HierarchicalConfigurable
import com.intellij.openapi.options.ex.Weighted
import com.intellij.openapi.options.newEditor.ConfigurableMarkerProvider
import com.intellij.openapi.options.newEditor.ConfigurableProjectProvider
import com.intellij.openapi.options.newEditor.ExternalUpdateRequest
import com.intellij.openapi.options.newEditor.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.AncestorListenerAdapter
import com.intellij.ui.ComponentUtil
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableChild
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableInfo
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.put
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rdclient.protocol.IPermittedModalities

import java.awt.BorderLayout
import java.awt.Component

import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.SwingConstants
import javax.swing.event.AncestorEvent

import org.jetbrains.annotations.Contract

/**
 * Holds no settings of its own: id, name, weight, parent, project and children all come from
 * configurableInfo, with id and parent id optionally overridden. Loaded views are tracked in
 * directTransferComponentsCache, and while getAppContexts returns null a view is kept as long as
 * it is in that cache or on screen.
 */
open class ThinClientRemoteConfigurable(
  private val settingsSession: RemoteSettingsSession,
  private val session: ClientAppSession,
  private val configurableInfo: ConfigurableInfo,
) : HierarchicalConfigurable, Weighted, Configurable.TopComponentProvider, Configurable.VariableProjectAppLevel, ConfigurableProjectProvider, ConfigurableMarkerProvider, Configurable.NoScroll, Configurable.NoMargin, SearchableConfigurable, RemoteConfigurableMarker {
  /**
   * Nested in the settings manager lifetime for this session, so it also ends when that one does.
   * Every advise, the model registration and the loading panel's disposable hang on it.
   */
  private val mySwingComponentLifetimeDefinition = ThinClientRemoteSettingsManager.getInstance(session).defineNestedLifetime()

  private val mySwingComponentLifetime
    get() = mySwingComponentLifetimeDefinition.lifetime

  /**
   * Created in createComponent. While it is null, isModified reports false, apply and reset do
   * nothing, and requestContent and requestTopComponent throw.
   */
  private var myConfigurableModel: ConfigurableModel? = null
  private var myLoadingPanel: JBLoadingPanel? = null
  /**
   * The view currently added to the loading panel; it is null while the panel shows its loading
   * state.
   */
  internal var myLoadingPanelContent: JComponent? = null
  /**
   * Kept current by the loading panel's ancestor listener; while true, the content is not
   * disposed.
   */
  internal var isLoadingPanelVisible: Boolean = false
  internal var myTopComponent: JComponent? = null

  /**
   * Created on first access. It stays null for the life of this object when configurableInfo does
   * not mark the page as a top component provider.
   */
  private val myTopComponentPanel = lazy {
    if (isAvailable()) JPanel(BorderLayout()) else null
  }

  /**
   * Kept current by the top panel's ancestor listener; while true, the top component is not
   * disposed.
   */
  private var isTopComponentPanelVisible: Boolean = false

  private var localTopComponentController: Configurable.TopComponentController? = null
  private var remoteTopComponentControllerModel: TopComponentControllerModel? = null
  /**
   * Set once the remote controller's properties are forwarded to the local controller, so they are
   * not subscribed twice. It is cleared when the top component is dropped or the lifetime ends.
   */
  private var isRemoteTopComponentControllerLinked = false

  /**
   * Used by getId and getParentId only when getAppContexts returns null.
   */
  private var overriddenId: String? = null
  private var overriddenParentId: String? = null

  /**
   * Shared with other pages of the same session and project. Each view is added together with a
   * callback that tries to dispose it.
   */
  internal val directTransferComponentsCache = ThinClientRemoteSettingsManager.getInstance(session).getDirectTransferComponentsCache(project)

  init {
    // Once the page is disposed, drops its top component from the shared cache (and its content
    // too when getAppContexts returns null) and clears the link flag.
    mySwingComponentLifetime.onTermination {
      val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
      LOG.trace(decodeString(2123439069, 2123439024, 18028101181884L.toInt()) + id)
      if (appContexts == null) {
        myLoadingPanelContent?.let {
          directTransferComponentsCache.remove(it)
        }
      }
      myTopComponent?.let {
        directTransferComponentsCache.remove(it)
      }
      isRemoteTopComponentControllerLinked = false
    }
  }

  fun overrideId(newId: String) {
    this.overriddenId = newId
  }

  fun overrideParentId(newParentId: String) {
    this.overriddenParentId = newParentId
  }

  /**
   * Example: after overrideId("x"), with getAppContexts returning null, the result is "x"; with no
   * override, it is configurableInfo.id.
   */
  override fun getId(): String {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
    return if (appContexts != null || overriddenId == null) configurableInfo.id else overriddenId!!
  }

  /**
   * Returns the loading panel at once. Content is requested only when the panel is shown, so this
   * call never waits for a reply.
   */
  override fun createComponent(): JComponent? {
    IPermittedModalities.getInstance().allowPumpProtocolUnderCurrentModality()
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()

    val loadingPanel = JBLoadingPanel(BorderLayout(), mySwingComponentLifetime.createNestedDisposable()).apply {
      name = decodeString(-1973270881, -1973275783, 3322331430133L.toInt())
    }
    myLoadingPanel = loadingPanel
    // Stays in loading state until setLoadedContent stops it.
    loadingPanel.startLoading()
    // Showing the page requests its content; hiding it tries to release that content, so a hidden
    // page can give its view back.
    loadingPanel.addAncestorListener(object : AncestorListenerAdapter() {
      override fun ancestorAdded(event: AncestorEvent) {
        isLoadingPanelVisible = true
        requestContent()
      }

      override fun ancestorRemoved(event: AncestorEvent) {
        isLoadingPanelVisible = false
        disposeContentComponentIfPossible()
      }
    })

    // Only visibility is tracked here; disposeTopComponentIfPossible reads it.
    if (appContexts != null || isAvailable()) {
      myTopComponentPanel.value?.addAncestorListener(object : AncestorListenerAdapter() {
        override fun ancestorAdded(event: AncestorEvent) {
          isTopComponentPanelVisible = true
        }

        override fun ancestorRemoved(event: AncestorEvent) {
          isTopComponentPanelVisible = false
        }
      })
    }

    // Keyed by configurableInfo.id, not by an overridden id.
    val configurableModel = ConfigurableModel(configurableInfo.id)

    // Each new isModified value is published on ExternalUpdateRequest.TOPIC for this configurable,
    // so listeners learn of changes that arrive between isModified calls.
    configurableModel.isModified.advise(mySwingComponentLifetime) {
      ApplicationManager.getApplication().messageBus.syncPublisher(ExternalUpdateRequest.TOPIC).requestUpdate(this)
    }

    myConfigurableModel = configurableModel
    // Registered under the component lifetime, so the session can find this page's model by id for
    // as long as the component lives.
    settingsSession.configurablesModels.put(mySwingComponentLifetime, configurableInfo.id, configurableModel)

    val ret = loadingPanel
    if (appContexts != null) {
      V.G(IntArray(2))
    }
    return ret
  }

  /**
   * Requires createComponent to have run. It does nothing while a content request is already set
   * on the model; disposeContentComponentIfPossible clears that request, so the page is requested
   * again the next time it is shown. The reply listener is attached before the component is set on
   * the model, so the first content value is not missed.
   */
  internal fun requestContent() {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()

    if ((appContexts != null) || (myConfigurableModel == null)) throw IllegalStateException()

    if (myConfigurableModel!!.contentComponent.value != null) return
    val component = ConfigurableComponent()

    // Only the first content value is handled; a new request needs a fresh ConfigurableComponent.
    component.content.adviseOnce(mySwingComponentLifetime) c@{
      val key = 126389751504143L.toInt()
      val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
      // A remote control becomes a Swing view bound to the page lifetime, an empty reply gets the
      // local list of child links, and any other type throws.
      val view = when (it) {
        is BeControlConfigurableComponentContent -> getView(it.beControl, mySwingComponentLifetime)
        is EmptyConfigurableComponentContent -> createDefaultContent()
        else -> throw IllegalStateException(decodeString(1748887409, -1748874836, key) + it::class.java)
      }

      val loadedComponent = view
      LOG.trace(decodeString(1748887410, -1748862137, key) + id)
      // Placed first in the shared cache with the dispose callback, which returns early while the
      // view stays cached or visible.
      directTransferComponentsCache.putAsFirst(loadedComponent, this::disposeContentComponentIfPossible)
      if (appContexts == null && myLoadingPanel != null) {
        setLoadedContent(myLoadingPanel!!, loadedComponent)
      } else {
        throw IllegalStateException()
      }
    }

    // Setting the component on the shared model is what makes the request visible to the session.
    myConfigurableModel!!.contentComponent.set(component)
  }

  /**
   * Follows the same pattern as requestContent: it does nothing if a request already exists and
   * throws before createComponent. The reply view is added to the top panel, and the controller
   * model is stored for linking.
   */
  internal fun requestTopComponent() {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()

    if ((appContexts != null) || (myConfigurableModel == null)) throw IllegalStateException()

    if (myConfigurableModel!!.topComponentModel.value != null) return
    val model = TopComponentModel()

    model.topComponent.adviseOnce(mySwingComponentLifetime) c@{
      val key = 64828109934947L.toInt()
      val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
      val view = getView(it, mySwingComponentLifetime)
      myTopComponent = view

      LOG.trace(decodeString(-126424296, -126419432, key) + id)
      directTransferComponentsCache.putAsFirst(view, this::disposeTopComponentIfPossible)
      if (appContexts == null && myTopComponentPanel.value != null) {
        myTopComponentPanel.value!!.apply {
          add(view, decodeString(-126424315, -126437758, key))
          revalidate()
        }
      } else {
        throw IllegalStateException(decodeString(-126424295, 126431386, key))
      }
    }

    // Either this reply or getCenterComponent can come second;
    // tryToLinkRemoteTopComponentController links only once both are present.
    model.topComponentControllerModel.adviseOnce(mySwingComponentLifetime) {
      remoteTopComponentControllerModel = it
      tryToLinkRemoteTopComponentController()
    }

    myConfigurableModel!!.topComponentModel.set(model)
  }

  /**
   * Switches the panel from loading to the given view and remembers the view in
   * myLoadingPanelContent for later removal.
   */
  private fun setLoadedContent(loadingPanel: JBLoadingPanel, component: JComponent) {
    loadingPanel.stopLoading()
    myLoadingPanelContent = component
    loadingPanel.add(component, decodeString(118355540, 118335330, 43143064833085L.toInt()))
    component.revalidate()
  }

  /**
   * Puts the panel back into loading state with no view, so it looks as it did before the first
   * request.
   */
  private fun removeLoadedContent(loadingPanel: JBLoadingPanel) {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
    if (appContexts == null) {
      myLoadingPanelContent?.let { myLoadingPanel?.contentPanel?.remove(it) }
    }
    myLoadingPanelContent = null

    loadingPanel.startLoading()
  }

  /**
   * Builds the content for an empty reply. With no children, it shows one centred message at a
   * preferred size of 800 by 600, scaled by JBUI. Otherwise it shows a header with the description
   * (or the display name when there is none) above a vertical list of links to the children.
   */
  private fun createDefaultContent(): JComponent {
    val key = 78860099568499L.toInt()
    val content = BorderLayoutPanel().apply {
        border = JBUI.Borders.empty(11, 16, 16, 16)
    }
    val children = configurableInfo.children
    if (children.isNullOrEmpty()) {
      val noSettingsAndNoOuterToLinkTo = IdeBundle.message(decodeString(205060379, -205049693, key))
      content.add(decodeString(205060373, 205038738, key), JLabel(noSettingsAndNoOuterToLinkTo, SwingConstants.CENTER))
      content.apply {
        preferredSize = JBUI.size(800, 600)
      }

      return content
    }

    (configurableInfo.description ?: configurableInfo.displayName).let {
      content.addToTop(JLabel(it))
    }

    // The 10-pixel strut spaces the first link from the header.
    val main = JPanel().apply {
      layout = BoxLayout(this, BoxLayout.Y_AXIS)
      add(Box.createVerticalStrut(10))
    }
    content.add(main, decodeString(205060373, 205038738, key))

    for (child in children) {
      // Entries that are not ConfigurableChild are skipped.
      val child2 = child as? ConfigurableChild ?: continue

      // A click looks up the local configurable with the child's id and selects it in the
      // enclosing SettingsEditor. If no configurable has that id, it logs a warning and stops; if
      // the page has no SettingsEditor ancestor, nothing happens.
      main.add(ActionLink(child2.displayName) {
        val linkKey = 56505854627250L.toInt()
        val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
        val localSession = ThinClientRemoteSettingsConfigurationGroupsHelper.getInstance(session)
        val linkedConfigurable = localSession.getConfigurableFromId(project, child2.id)

        if ((appContexts != null) || (linkedConfigurable != null)) {
          val settingEditor = if (appContexts != null) null else ComponentUtil.getParentOfType(SettingsEditor::class.java, content)

          if (appContexts == null && settingEditor != null) {
            settingEditor.select(linkedConfigurable)
          }
        } else {
          LOG.warn(decodeString(1264891850, 1264892142, linkKey) + child2.id + decodeString(1264891845, -1264884316, linkKey))
          return@ActionLink
        }
      }.apply {
        // Insets of top 1, left 17, bottom 3 and right 1 indent the links under the header.
        border = JBUI.Borders.empty(1, 17, 3, 1)
      })
    }

    val dialogContent =  ScrollPaneFactory.createScrollPane(content, true).apply {
      horizontalScrollBarPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    }

    return content
  }

  /**
   * Fires checkIsModified, then returns the value currently held, which can be the answer to an
   * earlier check. A later change reaches listeners through the isModified subscription made in
   * createComponent. Before createComponent, this returns false.
   */
  override fun isModified(): Boolean {
    myConfigurableModel?.checkIsModified?.fire()
    return myConfigurableModel?.isModified?.value ?: return false
  }

  override fun apply() {
    // Sends the apply signal; before createComponent, nothing happens.
    myConfigurableModel?.apply?.fire(Unit) ?: return
  }

  /**
   * Sends reset only when a content request exists and its content has arrived, so a page that was
   * never loaded gets no reset.
   */
  override fun reset() {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
    val configurableModel = myConfigurableModel
    if (appContexts != null || configurableModel != null) {
      val needResetFromController = myConfigurableModel
        ?.contentComponent?.value
        ?.content?.let { it.valueOrNull } != null

      configurableModel?.takeIf { needResetFromController }?.let {
        it.reset.fire(Unit)
      }
    }
  }

  /**
   * Ending the lifetime runs the termination handler in init, drops every advise and the model
   * registration, and disposes the loading panel's nested disposable.
   */
  override fun disposeUIResources() {
    mySwingComponentLifetimeDefinition.terminate()
  }

  @Contract(pure = true)
  override fun getDisplayName(): @NlsContexts.ConfigurableName String = configurableInfo.displayName

  /**
   * Follows the same override rule as getId.
   */
  override fun getParentId(): String? {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
    return if (appContexts != null || overriddenParentId == null) configurableInfo.parentId else overriddenParentId
  }

  /**
   * A null child leaves this page as it is; otherwise both are wrapped together in a new
   * ThinClientCompositeConfigurableWrapper.
   */
  override fun addChild(configurable: Configurable?): HierarchicalConfigurable {
    if (configurable == null) return this

    return ThinClientCompositeConfigurableWrapper(this, configurable)
  }

  /**
   * Also decides whether myTopComponentPanel is ever created.
   */
  override fun isAvailable() = configurableInfo.isTopComponentProvider

  /**
   * Throws when isAvailable is false, because the panel is then null.
   */
  override fun getCenterComponent(controller: Configurable.TopComponentController): Component {
    this.localTopComponentController = controller
    tryToLinkRemoteTopComponentController()
    return myTopComponentPanel.value ?: throw IllegalStateException()
  }

  /**
   * Runs from getCenterComponent and from the controller model reply, returning quietly until both
   * the local controller and the remote model are present. The link flag makes the three
   * subscriptions happen once per link.
   */
  private fun tryToLinkRemoteTopComponentController() {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()

    if (appContexts != null) return
    if (localTopComponentController == null) return
    val controller = localTopComponentController ?: throw IllegalStateException()

    if (appContexts != null) return
    if (remoteTopComponentControllerModel == null) return
    val model = remoteTopComponentControllerModel ?: throw IllegalStateException()

    if (isRemoteTopComponentControllerLinked) return
    isRemoteTopComponentControllerLinked = true
    model.topLeftComponent.advise(mySwingComponentLifetime) {
      val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
      // A null left component, or a non-null getAppContexts, clears the controller's left side.
      controller.setLeftComponent(if (appContexts != null || it == null) null else getView(it, mySwingComponentLifetime))
    }
    model.showProgress.advise(mySwingComponentLifetime) {
      controller.showProgress(it)
    }
    model.showProject.advise(mySwingComponentLifetime) {
      controller.showProject(it)
    }
  }

  /**
   * Returns without change while nothing is loaded, while the view is still in the shared cache,
   * or while the loading panel is shown. Otherwise it removes the view, returns the panel to
   * loading, and clears contentComponent on the model so the next requestContent sends a fresh
   * request.
   */
  internal fun disposeContentComponentIfPossible() {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
    if (myLoadingPanelContent == null) return
    if (directTransferComponentsCache.contains(myLoadingPanelContent!!)) return
    if (appContexts == null && isLoadingPanelVisible) return

    LOG.trace(decodeString(-1456127658, 1456125184, 44807937686325L.toInt()) + id)

    if (appContexts == null && myLoadingPanel != null) {
      removeLoadedContent(myLoadingPanel!!)
    }
    myLoadingPanelContent = null
    myConfigurableModel?.contentComponent?.set(null) ?: return
  }

  /**
   * Applies the same checks as for the content, using the top panel's visibility. Clearing
   * topComponentModel and the link flag lets requestTopComponent and the controller link run
   * again.
   */
  internal fun disposeTopComponentIfPossible() {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()
    if (myTopComponent == null) return
    if (directTransferComponentsCache.contains(myTopComponent!!)) return
    if (appContexts == null && isTopComponentPanelVisible) return

    LOG.trace(decodeString(-266037846, -266033786, 72305508397000L.toInt()) + id)

    if (appContexts == null && myTopComponent != null) {
      val topComp = myTopComponent!!
      if (myTopComponentPanel.value != null) {
        myTopComponentPanel.value!!.remove(topComp)
      }
    }
    myTopComponent = null
    myConfigurableModel?.topComponentModel?.set(null)

    isRemoteTopComponentControllerLinked = false
  }

  override fun getWeight(): Int {
    return configurableInfo.weight
  }

  /**
   * The page is project-level exactly when configurableInfo carries a project id.
   */
  override fun isProjectLevel(): Boolean {
    return configurableInfo.projectId != null
  }

  /**
   * Returns null for application-level pages and whenever getAppContexts is non-null; otherwise
   * the id is resolved with toProject.
   */
  override fun getProject(): Project? {
    val appContexts = ThinClientRemoteSettingsManager.getAppContexts()

    val projectId = configurableInfo.projectId ?: return null

    if (appContexts != null) return null
    return projectId.toProject()
  }

  /**
   * Stored only for getMarkerText; nothing else here reads it.
   */
  private var markerText: String? = null

  override fun getMarkerText() = markerText

  override fun setMarkerText(text: String?) {
    markerText = text
  }

  companion object {
    // Packed string table, unpacked once when the class is loaded
    private val encodedStrings: Array<String?> = unpackStrings()
    /**
     * Cache of decoded entries filled by decodeString, with the same 26 slots as the packed table.
     */
    private val decodedStrings = arrayOfNulls<String>(26)
    private val LOG = Logger.getInstance(ThinClientRemoteConfigurable::class.java)

    /**
     * The second block is written after the entries of the first, starting at the count the first
     * returns.
     */
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(26)
      val count = unpackBlock("", 15, 27, strings, 0)
      unpackBlock("", 8, 89, strings, count)
      return strings
    }

    // The first chunk has a fixed length, every following chunk is preceded by its length char
    private fun unpackBlock(block: String, firstLength: Int, salt: Int, target: Array<String?>, start: Int): Int {
      // Reads chunks from block into target from index start and returns the index after the last
      // one written. position starts at -1 because it is advanced past a length char before each
      // substring.
      var count = start
      var chunkLength = firstLength
      var position = -1
      while (true) {
        position++
        val chars = block.substring(position, position + chunkLength).toCharArray()
        var index = 0
        do {
          // The seven masks repeat every seven chars; each is combined with salt before the xor.
          val mask = when (index % 7) {
            0 -> 25; 1 -> 64; 2 -> 77; 3 -> 16; 4 -> 118; 5 -> 9
            else -> 12
          }
          chars[index] = (chars[index].code xor (salt xor mask)).toChar()
          index++
        } while (index < chars.size)
        target[count++] = String(chars).intern()
        position += chunkLength
        // Reading stops once position reaches the end of the block.
        if (position >= block.length) return count
        // The char after a chunk gives the next chunk's length as its code.
        chunkLength = block[position].code
      }
    }

    // Decodes an entry of the string table on first use and caches the result
    private fun decodeString(slotSeed: Int, keySeed: Int, key: Int): String {
      // Only the low 16 bits of the three-way xor choose the slot.
      val slot = (slotSeed xor key xor 0x3a6f) and 0xffff
      // Each slot is decoded at most once; later calls return the cached string.
      if (decodedStrings[slot] == null) {
        val chars = encodedStrings[slot]!!.toCharArray()
        // The low byte of the first stored char selects a shift from this 256-entry table.
        val shift = when (chars[0].code and 0xff) {
          0 -> 246; 1 -> 175; 2 -> 67; 3 -> 57; 4 -> 94; 5 -> 17; 6 -> 179; 7 -> 23
          8 -> 192; 9 -> 103; 10 -> 140; 11 -> 35; 12 -> 152; 13 -> 100; 14 -> 169; 15 -> 189
          16 -> 242; 17 -> 226; 18 -> 240; 19 -> 219; 20 -> 249; 21 -> 197; 22 -> 228; 23 -> 127
          24 -> 185; 25 -> 135; 26 -> 14; 27 -> 221; 28 -> 255; 29 -> 245; 30 -> 213; 31 -> 237
          32 -> 232; 33 -> 79; 34 -> 130; 35 -> 167; 36 -> 134; 37 -> 235; 38 -> 46; 39 -> 93
          40 -> 2; 41 -> 4; 42 -> 225; 43 -> 75; 44 -> 177; 45 -> 230; 46 -> 12; 47 -> 217
          48 -> 53; 49 -> 128; 50 -> 13; 51 -> 187; 52 -> 43; 53 -> 85; 54 -> 99; 55 -> 176
          56 -> 72; 57 -> 27; 58 -> 151; 59 -> 149; 60 -> 194; 61 -> 174; 62 -> 227; 63 -> 44
          64 -> 10; 65 -> 148; 66 -> 138; 67 -> 33; 68 -> 159; 69 -> 102; 70 -> 241; 71 -> 243
          72 -> 96; 73 -> 173; 74 -> 42; 75 -> 58; 76 -> 47; 77 -> 119; 78 -> 200; 79 -> 60
          80 -> 54; 81 -> 165; 82 -> 153; 83 -> 183; 84 -> 5; 85 -> 88; 86 -> 34; 87 -> 40
          88 -> 121; 89 -> 114; 90 -> 248; 91 -> 188; 92 -> 201; 93 -> 125; 94 -> 69; 95 -> 123
          96 -> 244; 97 -> 39; 98 -> 59; 99 -> 109; 100 -> 216; 101 -> 61; 102 -> 210; 103 -> 106
          104 -> 66; 105 -> 65; 106 -> 77; 107 -> 31; 108 -> 156; 109 -> 116; 110 -> 171; 111 -> 223
          112 -> 157; 113 -> 25; 114 -> 111; 115 -> 55; 116 -> 180; 117 -> 147; 118 -> 231; 119 -> 63
          120 -> 21; 121 -> 207; 122 -> 108; 123 -> 202; 124 -> 196; 125 -> 191; 126 -> 45; 127 -> 6
          128 -> 104; 129 -> 131; 130 -> 252; 131 -> 18; 132 -> 144; 133 -> 87; 134 -> 113; 135 -> 137
          136 -> 178; 137 -> 15; 138 -> 195; 139 -> 206; 140 -> 190; 141 -> 89; 142 -> 64; 143 -> 16
          144 -> 98; 145 -> 70; 146 -> 162; 147 -> 41; 148 -> 48; 149 -> 158; 150 -> 170; 151 -> 20
          152 -> 132; 153 -> 205; 154 -> 163; 155 -> 204; 156 -> 251; 157 -> 8; 158 -> 30; 159 -> 91
          160 -> 203; 161 -> 97; 162 -> 122; 163 -> 83; 164 -> 155; 165 -> 146; 166 -> 32; 167 -> 86
          168 -> 199; 169 -> 247; 170 -> 214; 171 -> 161; 172 -> 29; 173 -> 115; 174 -> 118; 175 -> 105
          176 -> 36; 177 -> 239; 178 -> 3; 179 -> 238; 180 -> 236; 181 -> 211; 182 -> 166; 183 -> 139
          184 -> 82; 185 -> 215; 186 -> 26; 187 -> 49; 188 -> 80; 189 -> 150; 190 -> 24; 191 -> 68
          192 -> 142; 193 -> 184; 194 -> 193; 195 -> 1; 196 -> 126; 197 -> 222; 198 -> 0; 199 -> 234
          200 -> 141; 201 -> 56; 202 -> 182; 203 -> 74; 204 -> 9; 205 -> 143; 206 -> 253; 207 -> 50
          208 -> 78; 209 -> 84; 210 -> 81; 211 -> 254; 212 -> 129; 213 -> 172; 214 -> 233; 215 -> 209
          216 -> 62; 217 -> 112; 218 -> 92; 219 -> 198; 220 -> 212; 221 -> 124; 222 -> 38; 223 -> 90
          224 -> 220; 225 -> 51; 226 -> 37; 227 -> 136; 228 -> 11; 229 -> 164; 230 -> 250; 231 -> 208
          232 -> 19; 233 -> 52; 234 -> 101; 235 -> 95; 236 -> 120; 237 -> 76; 238 -> 73; 239 -> 181
          240 -> 154; 241 -> 133; 242 -> 107; 243 -> 186; 244 -> 22; 245 -> 110; 246 -> 71; 247 -> 145
          248 -> 168; 249 -> 7; 250 -> 224; 251 -> 117; 252 -> 28; 253 -> 229; 254 -> 160
          else -> 218
        }
        // keySeed xor key supplies two key bytes: bits 0 to 7 seed the even positions and bits 8
        // to 15 the odd ones.
        val mixed = keySeed xor key
        // Kept in 0..255: for a low byte of 10 and a shift of 30, 10 - 30 = -20 becomes 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions each run their own key stream.
        for (index in chars.indices) {
          if (index % 2 == 0) {
            chars[index] = (chars[index].code xor evenKey).toChar()
            // The key rotates right by 3 bits within a byte and is then xored with the char just
            // decoded, so each output char feeds the next key on its side. Example: 6 rotates to
            // 192, since 6 ushr 3 is 0 and 6 shl 5 is 192.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
          } else {
            chars[index] = (chars[index].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
          }
        }
        // The decoded string is interned and cached in its slot for later calls.
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }
}
