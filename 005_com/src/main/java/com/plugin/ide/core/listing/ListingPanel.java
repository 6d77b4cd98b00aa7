package com.plugin.ide.core.listing;

import com.plugin.licensing.model.License;
import com.plugin.ide.core.Delegate;
import com.plugin.ide.core.Messages2;
import com.G.Q.Q.activation.LoginRequest;
import com.G.Q.Q.login.ListenerSource;
import com.G.Q.Q.login.Listeners;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.Nullable;

public final class ListingPanel extends JPanel implements Disposable {
    static final Color selectedColor;
    static final Color pinkColor;
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    private final Map<Delegate, JPanel> panels;
    private final ItemListModel model;
    final JList<Delegate> list;
    final SelectionState presenter;
    final StatusSink callback;
    private final Box detailBox = Box.createHorizontalBox();

    public static final int minWidth;

    @Override
    public void dispose() {
    }

    public ListingPanel(long key, char keyLow, SelectionState presenter, StatusSink callback) {
        super(new BorderLayout());
        // every call into the other classes takes its own key derived from the constructor key
        long fullKey = key << 16 | (long) keyLow << 48 >>> 48;
        long modelKey = fullKey ^ 0x69b10b29097eL;
        long rendererKey = fullKey ^ 0x65f4c3bebcdaL;
        long listKey = fullKey ^ 0x15c9963d81d4L;
        long panelsKey = fullKey ^ 0x661decf0b877L;
        long searchKey = fullKey ^ 0x77e6cc094362L;
        long summaryKey = fullKey ^ 0x154980c1a4cdL;
        long removerKey = fullKey ^ 0x30ba7a257ce1L;
        long handlerKey = fullKey ^ 0x4b410dfcec93L;
        this.presenter = presenter;
        this.callback = callback;
        this.model = new ItemListModel(presenter, modelKey >>> 16, (char) (int) (modelKey << 48 >>> 48));
        this.list = createList(this.model, listKey,
                new ItemCellRenderer(presenter, rendererKey >>> 16, (char) (int) (rendererKey << 48 >>> 48)));
        Listeners new_listeners = new ListenerSource(presenter.getSession(), LoginRequest.OTHER);
        this.panels = createPanels(panelsKey, presenter, new_listeners);
        JScrollPane create_Scroll_pane_for = new JBScrollPane(this.list);
        create_Scroll_pane_for.setBorder(null);
        create_Scroll_pane_for.setHorizontalScrollBarPolicy(31);
        SearchBar search_bar = new SearchBar(new_listeners, searchKey);
        search_bar.setOpaque(false);
        search_bar.setBorder(JBUI.Borders.empty(10));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(UIUtil.getListBackground());
        panel.add(create_Scroll_pane_for, decrypt(675796920 - (char) -570, -675665850 + -(char) -17465, (int) fullKey));
        panel.add(search_bar, decrypt(675796920 - (char) -571, -675796920 - -(char) -10206, (int) fullKey));
        this.list.addListSelectionListener(event -> {
            Delegate d = this.list.getSelectedValue();
            if (d == null) {
                this.list.setSelectedIndex(0);
                return;
            }
            showPanel(d);
        });
        this.detailBox.setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 1, 0, 0));
        this.add(panel, decrypt(675796920 - (char) -568, -675665850 + -(char) -15531, (int) fullKey));
        this.add(this.detailBox, decrypt(675796920 - (char) -569, -675665850 + -(char) -19257, (int) fullKey));
        Delegate active = presenter.getActive();
        if (active != null) {
            this.list.setSelectedValue(active, true);
        }
        else {
            this.list.setSelectedIndex(0);
        }
        this.updateSummary(summaryKey);
        ListingPanel.addListenerRemover(new_listeners, removerKey);
        new_listeners.addListener(new SelectionChangeHandler(this, presenter), handlerKey);
    }

    static {
        long colorKey = 3136815711004L;
        String[] strings = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int blockKey = 111;
        boolean lastBlock = false;
        // the data holds length-prefixed segments, each masked with the block key and a 7-step pattern
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 107;
                        break;
                    case 3:
                        mask = 62;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (blockKey ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '(';
            position = -1;
            blockKey = 113;
            lastBlock = true;
        }
        encryptedStrings = strings;
        decryptedStrings = new String[7];
        selectedColor = JBColor.namedColor(decrypt(-1489610550 - -(char) -30267, 1489610550 - (char) -28892, (int) colorKey),
                new JBColor(new Color(13050413), DarculaColors.RED));
        pinkColor = JBColor.PINK;
        minWidth = JBUI.scale(250);
    }

    private JList createList(final ItemListModel itemListModel, final long n, final ItemCellRenderer list_cell_renderer) {
        final boolean b = ApplicationManager.getApplication() != null;
        final JList list;
        if (b) {
            list = new JBList(itemListModel);
        }
        else {
            list = new JList(itemListModel);
        }
        list.setCellRenderer(list_cell_renderer);
        list.setSelectionMode(0);
        int min_width2 = ListingPanel.minWidth;
        if (itemListModel.getSize() > 0) {
            Component component = list_cell_renderer.render(list, itemListModel.getItem(n ^ 0x7fe669ff252L, 0),
                    n ^ 0x706c5e650a04L, 0, false, false);
            min_width2 = Integer.max(ListingPanel.minWidth, component.getPreferredSize().width);
        }
        Dimension maximum_size = list.getMaximumSize();
        maximum_size.width = min_width2;
        list.setMaximumSize(maximum_size);
        Dimension preferred_size = list.getPreferredSize();
        preferred_size.width = min_width2;
        list.setPreferredSize(preferred_size);
        if (b) {
            ((JBList) list).setExpandableItemsEnabled(true);
            return list;
        }
        list.addMouseMotionListener(new ListMouseMotionHandler(this, list, itemListModel));
        return list;
    }

    private static void addListenerRemover(final Listeners listeners, final long n) {
        listeners.addListener(new ListenerRemover(listeners), n ^ 0x7bfb77d99072L);
    }

    @Nullable
    public JComponent getDetailComponent() {
        if (this.detailBox.getComponentCount() <= 0) {
            return null;
        }
        final Component component = this.detailBox.getComponent(0);
        if (!(component instanceof DetailPanel)) {
            return null;
        }
        return ((DetailPanel) component).getContent();
    }

    private Map<Delegate, JPanel> createPanels(final long n, final SelectionState selection_state, final Listeners listeners) {
        final long panelKey = n ^ 0xfb799e4009eL;
        final HashMap<Delegate, JPanel> hashMap = new HashMap<>();
        final Delegate selected = selection_state.getSelected();
        if (selected != null) {
            hashMap.put(selected, this.createPanel(selected, panelKey >>> 16, presenter,
                    (char) (int) (panelKey << 48 >>> 48), listeners));
        }
        selection_state.getDelegates().forEach(delegate -> {
            long delegateKey = 127740853375617L ^ 0x210a5e9d920fL;
            hashMap.put(delegate, this.createPanel(delegate, delegateKey >>> 16, presenter,
                    (char) (int) (delegateKey << 48 >>> 48), listeners));
        });
        return hashMap;
    }

    private JPanel createPanel(final Delegate delegate, final long n, final SelectionState selection_state, final char keyLow,
            final Listeners listeners) {
        final long fullKey = n << 16 | (long) keyLow << 48 >>> 48;
        final long panelKey = fullKey ^ 0x183b78eca563L;
        final long attachKey = fullKey ^ 0x689c2ffe09dL;
        String label;
        if (selection_state.getActive() == delegate) {
            label = selection_state.getLabel();
        }
        else {
            label = null;
        }
        final String s = label;
        final DetailPanel detail_panel = new DetailPanel(delegate, selection_state, panelKey, listeners, s);
        Disposer.register(this, detail_panel);
        detail_panel.attach(this.model, attachKey);
        detail_panel.attach(event -> this.updateSummary(0x3d2428d597b2L ^ 0x14e07fad4b18L), attachKey);
        detail_panel.attach(new DetailCloseHandler(this), attachKey);
        detail_panel.setMinimumSize(detail_panel.getPreferredSize());
        return detail_panel;
    }

    private void showPanel(final Delegate key) {
        final JPanel panel = this.panels.get(key);
        this.detailBox.removeAll();
        this.detailBox.add(panel);
        this.detailBox.revalidate();
        this.detailBox.repaint();
    }

    private void updateSummary(final long n) {
        final long collectKey = n ^ 0x70a8edeada9fL;
        final long stateKey = n ^ 0x271bee161f7fL;
        final long stateKeyHigh = stateKey >>> 16;
        final int stateKeyLow = (int) (stateKey << 48 >>> 48);
        final Delegate selected = this.presenter.getSelected();
        final boolean b = selected == null || !this.collectSelected(collectKey, false).contains(selected);
        this.callback.setState(stateKeyHigh, (char) stateKeyLow, b);
        final Set<Delegate> collect_selected = this.collectSelected(collectKey, true);
        if (selected != null) {
            collect_selected.remove(selected);
        }
        int unselectedCount = 0;
        int selectedCount = 0;
        final Iterator<Delegate> iterator = collect_selected.iterator();
        while (iterator.hasNext()) {
            if (this.presenter.getEntry(iterator.next()).isSelected()) {
                ++selectedCount;
            }
            else {
                ++unselectedCount;
            }
        }
        String s = "";
        if (b && !collect_selected.isEmpty()) {
            String s2;
            if (unselectedCount > 0) {
                s2 = Messages2.message(decrypt(-1467459720 + -(char) -9667, 1467590790 - (char) -13639, (int) n),
                        Integer.valueOf(unselectedCount));
            }
            else {
                s2 = Messages2.message(decrypt(-1467459720 + -(char) -9666, 1467590790 - (char) -15088, (int) n),
                        Integer.valueOf(selectedCount));
            }
            s = s2;
        }
        this.callback.setMessage(s);
    }

    private Set<Delegate> collectSelected(final long n, final boolean includeActive) {
        final long itemKey = n ^ 0x77d69d890dd4L;
        HashSet<Delegate> result = null;
        final int size = this.model.getSize();
        for (int j = 0; j < size; ++j) {
            final Delegate delegate = this.model.getItem(itemKey, j);
            final License license = this.presenter.getEntry(delegate).getLicense();
            if (license == null || (includeActive && license.isActive())) {
                if (result == null) {
                    result = new HashSet<>();
                }
                result.add(delegate);
            }
        }
        if (result == null) {
            return Collections.emptySet();
        }
        return result;
    }

    // decodes the string at the slot selected by the arguments and caches it
    private static String decrypt(int index, int keyA, int keyB) {
        int slot = (index ^ keyB ^ 0xffffa195) & 0xffff;
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int offset;
            switch (chars[0] & 0xff) {
                case 0: offset = 51; break;
                case 1: offset = 251; break;
                case 2: offset = 82; break;
                case 3: offset = 79; break;
                case 4: offset = 162; break;
                case 5: offset = 215; break;
                case 6: offset = 50; break;
                case 7: offset = 146; break;
                case 8: offset = 9; break;
                case 9: offset = 156; break;
                case 10: offset = 231; break;
                case 11: offset = 235; break;
                case 12: offset = 236; break;
                case 13: offset = 143; break;
                case 14: offset = 202; break;
                case 15: offset = 59; break;
                case 16: offset = 198; break;
                case 17: offset = 128; break;
                case 18: offset = 30; break;
                case 19: offset = 20; break;
                case 20: offset = 224; break;
                case 21: offset = 201; break;
                case 22: offset = 158; break;
                case 23: offset = 218; break;
                case 24: offset = 199; break;
                case 25: offset = 133; break;
                case 26: offset = 255; break;
                case 27: offset = 130; break;
                case 28: offset = 239; break;
                case 29: offset = 184; break;
                case 30: offset = 123; break;
                case 31: offset = 8; break;
                case 32: offset = 249; break;
                case 33: offset = 204; break;
                case 34: offset = 25; break;
                case 35: offset = 166; break;
                case 36: offset = 114; break;
                case 37: offset = 94; break;
                case 38: offset = 32; break;
                case 39: offset = 92; break;
                case 40: offset = 39; break;
                case 41: offset = 252; break;
                case 42: offset = 71; break;
                case 43: offset = 219; break;
                case 44: offset = 140; break;
                case 45: offset = 169; break;
                case 46: offset = 4; break;
                case 47: offset = 35; break;
                case 48: offset = 254; break;
                case 49: offset = 115; break;
                case 50: offset = 197; break;
                case 51: offset = 62; break;
                case 52: offset = 211; break;
                case 53: offset = 176; break;
                case 54: offset = 104; break;
                case 55: offset = 43; break;
                case 56: offset = 182; break;
                case 57: offset = 109; break;
                case 58: offset = 250; break;
                case 59: offset = 168; break;
                case 60: offset = 248; break;
                case 61: offset = 120; break;
                case 62: offset = 165; break;
                case 63: offset = 174; break;
                case 64: offset = 11; break;
                case 65: offset = 179; break;
                case 66: offset = 52; break;
                case 67: offset = 77; break;
                case 68: offset = 103; break;
                case 69: offset = 113; break;
                case 70: offset = 7; break;
                case 71: offset = 13; break;
                case 72: offset = 76; break;
                case 73: offset = 10; break;
                case 74: offset = 234; break;
                case 75: offset = 177; break;
                case 76: offset = 242; break;
                case 77: offset = 227; break;
                case 78: offset = 34; break;
                case 79: offset = 209; break;
                case 80: offset = 193; break;
                case 81: offset = 212; break;
                case 82: offset = 187; break;
                case 83: offset = 27; break;
                case 84: offset = 5; break;
                case 85: offset = 29; break;
                case 86: offset = 16; break;
                case 87: offset = 55; break;
                case 88: offset = 171; break;
                case 89: offset = 134; break;
                case 90: offset = 149; break;
                case 91: offset = 124; break;
                case 92: offset = 56; break;
                case 93: offset = 139; break;
                case 94: offset = 189; break;
                case 95: offset = 157; break;
                case 96: offset = 53; break;
                case 97: offset = 33; break;
                case 98: offset = 203; break;
                case 99: offset = 138; break;
                case 100: offset = 99; break;
                case 101: offset = 45; break;
                case 102: offset = 186; break;
                case 103: offset = 14; break;
                case 104: offset = 195; break;
                case 105: offset = 23; break;
                case 106: offset = 181; break;
                case 107: offset = 190; break;
                case 108: offset = 40; break;
                case 109: offset = 46; break;
                case 110: offset = 24; break;
                case 111: offset = 200; break;
                case 112: offset = 163; break;
                case 113: offset = 230; break;
                case 114: offset = 129; break;
                case 115: offset = 48; break;
                case 116: offset = 90; break;
                case 117: offset = 41; break;
                case 118: offset = 145; break;
                case 119: offset = 121; break;
                case 120: offset = 66; break;
                case 121: offset = 220; break;
                case 122: offset = 167; break;
                case 123: offset = 0; break;
                case 124: offset = 247; break;
                case 125: offset = 223; break;
                case 126: offset = 244; break;
                case 127: offset = 172; break;
                case 128: offset = 18; break;
                case 129: offset = 161; break;
                case 130: offset = 119; break;
                case 131: offset = 70; break;
                case 132: offset = 75; break;
                case 133: offset = 132; break;
                case 134: offset = 21; break;
                case 135: offset = 81; break;
                case 136: offset = 106; break;
                case 137: offset = 63; break;
                case 138: offset = 206; break;
                case 139: offset = 38; break;
                case 140: offset = 80; break;
                case 141: offset = 192; break;
                case 142: offset = 135; break;
                case 143: offset = 102; break;
                case 144: offset = 111; break;
                case 145: offset = 141; break;
                case 146: offset = 178; break;
                case 147: offset = 17; break;
                case 148: offset = 95; break;
                case 149: offset = 188; break;
                case 150: offset = 150; break;
                case 151: offset = 65; break;
                case 152: offset = 67; break;
                case 153: offset = 26; break;
                case 154: offset = 159; break;
                case 155: offset = 69; break;
                case 156: offset = 93; break;
                case 157: offset = 217; break;
                case 158: offset = 205; break;
                case 159: offset = 136; break;
                case 160: offset = 180; break;
                case 161: offset = 148; break;
                case 162: offset = 49; break;
                case 163: offset = 22; break;
                case 164: offset = 60; break;
                case 165: offset = 37; break;
                case 166: offset = 105; break;
                case 167: offset = 91; break;
                case 168: offset = 108; break;
                case 169: offset = 83; break;
                case 170: offset = 153; break;
                case 171: offset = 89; break;
                case 172: offset = 58; break;
                case 173: offset = 222; break;
                case 174: offset = 72; break;
                case 175: offset = 100; break;
                case 176: offset = 144; break;
                case 177: offset = 216; break;
                case 178: offset = 229; break;
                case 179: offset = 214; break;
                case 180: offset = 6; break;
                case 181: offset = 233; break;
                case 182: offset = 152; break;
                case 183: offset = 86; break;
                case 184: offset = 151; break;
                case 185: offset = 194; break;
                case 186: offset = 64; break;
                case 187: offset = 87; break;
                case 188: offset = 208; break;
                case 189: offset = 154; break;
                case 190: offset = 245; break;
                case 191: offset = 127; break;
                case 192: offset = 241; break;
                case 193: offset = 19; break;
                case 194: offset = 73; break;
                case 195: offset = 238; break;
                case 196: offset = 183; break;
                case 197: offset = 2; break;
                case 198: offset = 226; break;
                case 199: offset = 191; break;
                case 200: offset = 57; break;
                case 201: offset = 246; break;
                case 202: offset = 207; break;
                case 203: offset = 15; break;
                case 204: offset = 116; break;
                case 205: offset = 68; break;
                case 206: offset = 31; break;
                case 207: offset = 175; break;
                case 208: offset = 126; break;
                case 209: offset = 147; break;
                case 210: offset = 117; break;
                case 211: offset = 137; break;
                case 212: offset = 112; break;
                case 213: offset = 185; break;
                case 214: offset = 228; break;
                case 215: offset = 196; break;
                case 216: offset = 125; break;
                case 217: offset = 3; break;
                case 218: offset = 98; break;
                case 219: offset = 44; break;
                case 220: offset = 221; break;
                case 221: offset = 88; break;
                case 222: offset = 107; break;
                case 223: offset = 253; break;
                case 224: offset = 85; break;
                case 225: offset = 170; break;
                case 226: offset = 243; break;
                case 227: offset = 232; break;
                case 228: offset = 160; break;
                case 229: offset = 74; break;
                case 230: offset = 1; break;
                case 231: offset = 210; break;
                case 232: offset = 61; break;
                case 233: offset = 97; break;
                case 234: offset = 36; break;
                case 235: offset = 237; break;
                case 236: offset = 28; break;
                case 237: offset = 225; break;
                case 238: offset = 155; break;
                case 239: offset = 240; break;
                case 240: offset = 101; break;
                case 241: offset = 213; break;
                case 242: offset = 78; break;
                case 243: offset = 142; break;
                case 244: offset = 96; break;
                case 245: offset = 110; break;
                case 246: offset = 131; break;
                case 247: offset = 118; break;
                case 248: offset = 84; break;
                case 249: offset = 173; break;
                case 250: offset = 122; break;
                case 251: offset = 54; break;
                case 252: offset = 12; break;
                case 253: offset = 42; break;
                case 254: offset = 47; break;
                default: offset = 164; break;
            }
            int mixed = keyA ^ keyB;
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                if (j % 2 == 0) {
                    chars[j] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[j]) & 0xff;
                } else {
                    chars[j] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[j]) & 0xff;
                }
            }
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }
}
