/*
 * Builds a dialog that asks the user how to answer an SSH authentication request from another
 * process. It shows that process's pid and executable, a choice between the local agent and a key
 * file, an access-type combo box, and a collapsible text area with the process tree or command
 * line. The Kotlin UI DSL panel is bound to the fields of AuthDialogState, and those fields are
 * written only when applyChangesToState runs DialogPanel.apply. The AtomicProperty
 * commandLineVisible is shared by the toggle link and the text area, so both change together.
 * Every bundle key and layout constraint is looked up through decodeString, which reads tables
 * that the companion init fills.
 */
package com.jetbrains.thinclient.sshAgentProxy.ui

import com.intellij.icons.AllIcons
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.jetbrains.codeWithMe.model.SshRequesterProcessInfo
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.sshAgentProxy.ForwardingType
import com.jetbrains.thinclient.sshAgentProxy.ProvideAccessType
import com.jetbrains.thinclient.sshAgentProxy.state.AuthDialogState
import java.awt.BorderLayout
import java.awt.Dimension
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The coroutineScope runs only the background check of the auto-detected key path. authDialogState
 * supplies the initial values and also receives the values the user applies.
 */
class SshAuthRequestDialog(
  private val coroutineScope: CoroutineScope,
  private val authDialogState: AuthDialogState,
  requesterProcess: SshRequesterProcessInfo,
) : DialogBuilder() {

  /**
   * Starts false, so the process details are hidden. The link flips it, and the listeners
   * registered in createAuthRequestPanel update the link text and the scroll pane.
   */
  private val commandLineVisible = AtomicProperty(false)

  /**
   * The DSL panel is kept apart from the wrapper shown in the dialog so that applyChangesToState
   * can apply its bindings later.
   */
  private val dialogPanel: DialogPanel

  init {
    // This seed is the third argument of every decodeString call in this block. toInt keeps only
    // the low 32 bits of the long.
    val seed = 83344275955729L.toInt()
    val requesterProcessPanel = createAuthRequestPanel(authDialogState, requesterProcess)
    // The centre is the BorderLayout wrapper, not the bare DSL panel, because the hidden scroll
    // area lives outside the DSL panel.
    setCenterPanel(requesterProcessPanel.first)

    // The Cancel and OK actions come from DialogBuilder. Only their labels and the title are set
    // here, from bundle keys.
    addCancelAction().setText(PlatformFrontendSplitBundle.message(decodeString(-435571616, 435582785, seed)))
    addOkAction().setText(PlatformFrontendSplitBundle.message(decodeString(-435571609, 435560971, seed)))
    setTitle(PlatformFrontendSplitBundle.message(decodeString(-435571610, -435580763, seed)))
    // Assigned from the second element of the pair, the same DSL panel that sits inside the
    // wrapper.
    dialogPanel = requesterProcessPanel.second
  }

  /**
   * Writes keyPath, forwardingType and provideAccessType from the UI into authDialogState through
   * the bindings declared in createAuthRequestPanel.
   */
  fun applyChangesToState() {
    dialogPanel.apply()
  }

  /**
   * Returns the wrapper to display and the DSL panel whose bindings apply the values.
   */
  private fun createAuthRequestPanel(
    authDialogState: AuthDialogState,
    requesterProcess: SshRequesterProcessInfo,
  ): Pair<JPanel, DialogPanel> {
    val seed = 88387320318813L.toInt()
    val panel = panel {
      row {
        label(PlatformFrontendSplitBundle.message(decodeString(-1620721534, 1620737751, 113324332815613L.toInt())))
      }

      // The nested panel removes the vertical gap, so the pid and executable rows sit tight as one
      // block.
      panel {
        val spacingConfiguration = object : IntelliJSpacingConfiguration() {
          override val verticalComponentGap: Int = 0
        }
        customizeSpacingConfiguration(spacingConfiguration) {
          row {
            comment(PlatformFrontendSplitBundle.message(decodeString(1152992003, 1152996306, 104744509413246L.toInt())))
              .gap(RightGap.SMALL)
            label(requesterProcess.pid.toString())
          }
          row {
            comment(PlatformFrontendSplitBundle.message(decodeString(-1009001009, -1009011270, 65194317580717L.toInt())))
              .gap(RightGap.SMALL)
            label(requesterProcess.executable.toString())
          }
        }
      }

      // The radio buttons in this group are bound to forwardingType by the bind call at the end of
      // the group.
      buttonsGroup("") {
        row {
          radioButton(
            PlatformFrontendSplitBundle.message(decodeString(368106438, -368086485, 90825305296801L.toInt())),
            ForwardingType.LocalAgent
          )
            .gap(RightGap.SMALL)
          icon(AllIcons.General.ContextHelp).applyToComponent {
            toolTipText = PlatformFrontendSplitBundle.message(decodeString(-1225265252, -1225291669, 99498437655546L.toInt()))
          }
        }
        row {
          val radioButton = radioButton(
            PlatformFrontendSplitBundle.message(decodeString(-474523986, -474545466, 38071064625863L.toInt())),
            ForwardingType.SpecifiedKey
          )
            .gap(RightGap.SMALL)
          // Any edit of the path selects the SpecifiedKey radio button, so typing a path also
          // switches the forwarding mode.
          val keyPathField = textFieldWithBrowseButton(
            PlatformFrontendSplitBundle.message(decodeString(-474523991, -474514774, 38071064625863L.toInt()))
          )
            .align(AlignX.FILL)
            .onChanged {
              radioButton.selected(true)
            }
            .validationOnApply { field ->
              if (authDialogState.connectionParams.forwardingType != ForwardingType.SpecifiedKey) {
                // The path check is skipped unless the forwardingType held in the state is
                // SpecifiedKey.
                return@validationOnApply null
              }
              validateKeyPathInput(field.text, authDialogState.connectionParams.autodetectedKeyPath)
            }
            .bindText(authDialogState.connectionParams::keyPath)

          // Show the auto-detected key path as a hint once it is known to exist
          coroutineScope.launch(Dispatchers.IO) {
            // The existence check runs on the IO dispatcher. Without an auto-detected path, or
            // when that file is absent, no hint is shown.
            val detectedKeyPath = authDialogState.connectionParams.autodetectedKeyPath
                                    ?.takeIf { Files.exists(Path.of(it)) } ?: return@launch
            // The placeholder is set back on the EDT because it changes a Swing component. It is
            // set only if the inner field is a JBTextField.
            withContext(Dispatchers.EDT) {
              (keyPathField.component.textField as? JBTextField)?.emptyText?.text = detectedKeyPath
            }
          }
        }
      }.bind((authDialogState.connectionParams::forwardingType).toMutableProperty(), ForwardingType::class.java)

      // Lists every ProvideAccessType entry, and the selection is bound through a nullable
      // property.
      row(PlatformFrontendSplitBundle.message(decodeString(2099262073, 2099269304, 107195989485097L.toInt()))) {
        comboBox(ProvideAccessType.entries)
          .align(AlignX.FILL)
          .bindItem((authDialogState::provideAccessType).toNullableProperty())
      }.topGap(TopGap.SMALL)

      row {
        // Clicking flips the shared flag, and the afterChange listener then swaps the link text.
        link(getLinkText()) {
          commandLineVisible.set(!commandLineVisible.get())
        }.applyToComponent {
          commandLineVisible.afterChange { text = getLinkText() }
        }
      }
    }

    val messagePanel = JPanel(BorderLayout())
    // The DSL panel and the scroll area go into two regions of this BorderLayout, using
    // constraints returned by decodeString.
    messagePanel.add(panel, decodeString(-1188339927, 1188352175, seed))

    // With no process tree, the full command line is shown as one wrapped text with no horizontal
    // scrollbar. A tree keeps its lines unwrapped and can scroll sideways.
    val isFallbackCommandLine = requesterProcess.processTree == null
    val text =
      requesterProcess.processTree
      ?: requesterProcess.fullCommandLine // fall back to full command line if can't fetch process tree.

    // The text area is five rows high and read-only.
    val commandLinePanel = JTextArea(text).apply {
      lineWrap = isFallbackCommandLine
      wrapStyleWord = isFallbackCommandLine
      rows = 5
      isEditable = false
    }
    val scrollingPanel = ScrollPaneFactory.createScrollPane(commandLinePanel, true).apply {
      // Starts hidden, because commandLineVisible is initially false.
      isVisible = commandLineVisible.get()
    }
    // This listener does nothing until the panel is in a showing window. It then changes
    // visibility, revalidates, and resets the window height to its preferred height while keeping
    // the width, so the dialog grows or shrinks with the area.
    commandLineVisible.afterChange { visible ->
      SwingUtilities.windowForComponent(scrollingPanel)?.let { window ->
        if (window.isShowing) {
          scrollingPanel.isVisible = visible
          scrollingPanel.revalidate()
          window.revalidate()
          window.setSize(window.width, window.preferredSize.height)
        }
      }
    }
    val horizontalScrollingMode = if (isFallbackCommandLine) {
      JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
    } else {
      JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
    }
    scrollingPanel.apply {
      horizontalScrollBarPolicy = horizontalScrollingMode
      verticalScrollBarPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
    }

    messagePanel.add(scrollingPanel, decodeString(-1188339929, 1188350370, seed))

    // A width of 450 is the minimum, and -1 is given as the height.
    messagePanel.minimumSize = Dimension(450, -1)

    return messagePanel to panel
  }

  /**
   * An empty path is accepted when the auto-detected key path exists;
   * otherwise the entered path has to exist.
   */
  private fun validateKeyPathInput(
    text: String,
    autoDetectedKeyPath: String?,
  ): ValidationInfo? {
    // An empty field passes only if an auto-detected path exists on disk. An empty field without
    // one reaches the error at the end.
    if (text.isEmpty() && autoDetectedKeyPath != null && Files.exists(Path.of(autoDetectedKeyPath))) {
      return null
    }
    val keyPathFromInput = Path.of(text)
    // A non-empty path passes only if the file exists. Any other case returns the bundle error.
    if (text.isNotEmpty() && Files.exists(keyPathFromInput)) {
      return null
    }
    return ValidationInfo(PlatformFrontendSplitBundle.message(decodeString(-584627268, -584616899, 139247719325637L.toInt())))
  }

  /**
   * Chooses between two bundle keys according to commandLineVisible, so the link describes the
   * action that a click will take.
   */
  private fun getLinkText(): String = if (commandLineVisible.get())
    PlatformFrontendSplitBundle.message(decodeString(858301722, -858310837, 60579655414134L.toInt()))
  else PlatformFrontendSplitBundle.message(decodeString(858301723, -858296910, 60579655414134L.toInt()))

  companion object {
    // These seven values are cycled by index % 7 while unpackStrings unmasks each chunk.
    private val CHUNK_KEYS = intArrayOf(33, 9, 54, 103, 49, 16, 11)

    // This table holds 256 entries, indexed by the low byte of an encoded string's first character
    // in decodeString.
    private val KEY_OFFSETS = intArrayOf(
      47, 96, 138, 130, 83, 174, 31, 53, 178, 3,
      44, 16, 229, 126, 99, 113, 59, 187, 211, 146,
      80, 26, 77, 65, 243, 127, 49, 202, 206, 209,
      14, 43, 215, 175, 33, 169, 106, 6, 185, 249,
      139, 168, 54, 108, 232, 92, 45, 112, 0, 123,
      90, 29, 20, 228, 240, 73, 208, 157, 18, 125,
      111, 212, 189, 165, 81, 147, 167, 98, 156, 72,
      158, 128, 227, 191, 184, 140, 10, 183, 142, 241,
      15, 105, 220, 144, 82, 61, 182, 11, 39, 78,
      68, 120, 179, 136, 55, 23, 134, 115, 12, 62,
      155, 171, 198, 153, 48, 2, 124, 145, 252, 255,
      84, 37, 141, 133, 196, 173, 69, 218, 52, 41,
      64, 188, 109, 132, 242, 116, 86, 231, 247, 94,
      7, 91, 223, 217, 177, 38, 172, 79, 24, 180,
      5, 129, 251, 93, 13, 118, 56, 200, 32, 19,
      50, 195, 161, 151, 135, 34, 213, 117, 70, 58,
      42, 170, 192, 245, 22, 122, 239, 107, 1, 63,
      28, 76, 143, 17, 102, 214, 60, 224, 199, 148,
      197, 36, 176, 21, 4, 97, 95, 121, 131, 137,
      235, 150, 194, 238, 152, 254, 234, 221, 162, 230,
      101, 25, 216, 149, 207, 103, 27, 104, 250, 246,
      110, 71, 35, 163, 233, 67, 66, 205, 87, 219,
      119, 203, 154, 190, 237, 100, 210, 166, 244, 181,
      74, 225, 222, 193, 253, 114, 159, 160, 236, 226,
      204, 75, 248, 186, 30, 85, 51, 46, 57, 89,
      8, 40, 164, 201, 9, 88
    )

    // encodedStrings holds the unmasked chunks. decodedStrings caches each decoded result at the
    // same slot index.
    private val encodedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Both tables have 35 slots. The second unpack call starts at the count returned by the
      // first, so their chunks do not overlap.
      val strings = arrayOfNulls<String>(35)
      val count = unpackStrings("", 14, 20, strings, 0)
      unpackStrings("", 11, 103, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(35)
    }

    // Splits a packed blob into length-prefixed chunks and unmasks each of them
    private fun unpackStrings(packed: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
      var count = start
      var offset = 0
      var length = firstLength
      while (true) {
        // Each character is XORed with key XOR CHUNK_KEYS[index % 7], and the chunk is interned
        // into the next slot.
        val chars = packed.substring(offset, offset + length).toCharArray()
        for (index in chars.indices) {
          chars[index] = (chars[index].code xor (key xor CHUNK_KEYS[index % 7])).toChar()
        }
        target[count++] = String(chars).intern()
        offset += length
        if (offset >= packed.length) break
        // After each chunk, one character of the packed string gives the length of the next chunk.
        // The loop ends when offset reaches the end, and it returns the next free slot.
        length = packed[offset].code
        offset++
      }
      return count
    }

    // Resolves an encoded string from the unpacked table, caching the result
    private fun decodeString(selector: Int, keyBits: Int, seed: Int): String {
      // The slot is the low 16 bits of selector XOR seed XOR a constant. It must fall below 35, or
      // the array access throws.
      val slot = (selector xor seed xor 0xffffd472.toInt()) and 0xffff
      // A cached slot is returned directly, so each slot is decoded once.
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val offset = KEY_OFFSETS[chars[0].code and 0xff]
      val mixed = keyBits xor seed
      // The even key is the low byte of keyBits XOR seed, minus the table offset, wrapped into 0
      // to 255. For example, a low byte of 10 with an offset of 47 gives -37, which becomes 219.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) {
        evenKey += 256
      }
      // The odd key is taken the same way from the second byte.
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) {
        oddKey += 256
      }
      for (index in chars.indices) {
        if (index % 2 == 0) {
          chars[index] = (chars[index].code xor evenKey).toChar()
          // Even and odd positions use separate rolling keys. Each key is rotated right by 3
          // within 8 bits and then XORed with the character just decoded; for example, 219 rotates
          // to 123. Every character therefore depends on the earlier ones of the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
        } else {
          chars[index] = (chars[index].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
        }
      }
      // The result is interned and stored in decodedStrings for later calls.
      val decoded = String(chars).intern()
      decodedStrings[slot] = decoded
      return decoded
    }
  }
}
