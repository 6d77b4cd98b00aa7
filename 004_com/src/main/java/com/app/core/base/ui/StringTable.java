package com.app.core.base.ui;

import com.app.core.base.Fields;
import com.app.core.base.MessageBundle;
import com.app.core.base.PluginInfo;
import com.app.task.ui.ConsentPresenter;
import com.app.task.ui.FeedbackPresenter;
import com.auth.session.BuildChannel;
import com.app.shared.license.LicenseValue;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.ide.plugins.newui.PluginLogoApi;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.DarculaColors;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringTable extends JPanel implements Disposable {

    static final Color errorColor;

    static final Color highlightColor;

    public static final int listWidth;

    static final Fields allPluginsId;

    private final Map<Fields, ExecutionGuard> panels;

    private final PluginListModel model;

    final JList<Fields> list;

    final LicenseContext presenter;

    final StatusListener statusListener;

    private final Box detailsBox = Box.createHorizontalBox();

    private static final String[] encodedStrings;

    private static final String[] decodedStrings;

    static {
        long key = 80115949263813L;
        long idKey = key ^ 0x3f73bd818819L;
        String[] table = new String[14];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0006';
        int pos = -1;
        // Decodes the string table chunk by chunk
        outer:
        while (true) {
            int xorKey = 8;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int j = 0;
                do {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 2;
                            break;
                        case 2:
                            mask = 5;
                            break;
                        case 3:
                            mask = 47;
                            break;
                        case 4:
                            mask = 15;
                            break;
                        case 5:
                            mask = 115;
                            break;
                        default:
                            mask = 120;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (xorKey ^ mask));
                    j++;
                } while (j < length);
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        table[count++] = decoded;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u000e';
                        pos = -1;
                        break;
                }
                xorKey = 73;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        encodedStrings = table;
        decodedStrings = new String[14];
        errorColor = JBColor.namedColor(decryptString(-1924238670 + -(char) -25952, -1924238670 + -(char) -28894, (int) key), new
                JBColor(new Color(13050413), DarculaColors.RED));
        highlightColor = JBColor.PINK;
        listWidth = JBUI.scale(250);
        allPluginsId = Fields.of(decryptString(-1924238670 + -(char) -25953, -1924238670 + -(char) -18234, (int) key),
                idKey, decryptString(-1924238670 + -(char) -25950, 1924238670 + (char) -16938, (int) key));
    }

    public StringTable(char keyHigh, short keyMid, int keyLow, final LicenseContext presenter, final StatusListener statusListener) {
        super(new BorderLayout());
        // Keys for the calls below are derived from the constructor key
        long key = (long) keyHigh << 48 | (long) keyMid << 48 >>> 16 | (long) keyLow << 32 >>> 32;
        long modelKey = key ^ 0x18e79872273bL;
        long selectKey = key ^ 0x2e99b928d132L;
        long rendererKey = key ^ 0x591d47b2bca2L;
        long listKey = key ^ 0x154ba63812c3L;
        long panelsKey = key ^ 0x388c8bdddde1L;
        long feedbackKey = key ^ 0x6aca024822b4L;
        long statusKey = key ^ 0x770e8cc10b39L;
        long reportKey = key ^ 0x44c4d987e017L;
        long refreshKey = key ^ 0x23c0039a1b9aL;
        this.presenter = presenter;
        this.statusListener = statusListener;

        this.model = new PluginListModel(presenter, modelKey);
        if (!getCommercialDisabledPlugins().isEmpty()) {
            model.select((char) (selectKey >>> 48), (short) (selectKey << 16 >>> 48), allPluginsId, (int) (selectKey << 32 >>> 32));
        }
        this.list = createList(listKey, model, new PluginListRenderer((char) (rendererKey >>> 48),
                (short) (rendererKey << 16 >>> 48), presenter, (int) (rendererKey << 32 >>> 32)));

        final FeedbackPresenter feedbackPresenter = new ConsentPresenter(presenter.getUser(), BuildChannel.OTHER);
        this.panels = createPanels(presenter, feedbackPresenter, panelsKey);

        final JScrollPane scrollPane = new JBScrollPane(list);
        scrollPane.setBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        final FeedbackBar feedbackBar = new FeedbackBar(feedbackPresenter, feedbackKey);
        feedbackBar.setOpaque(false);
        feedbackBar.setBorder(JBUI.Borders.empty(10));

        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(UIUtil.getListBackground());
        panel.add(scrollPane, decryptString(190182570 + 21487, 190182570 + 4777, (int) key));
        panel.add(feedbackBar, decryptString(190182570 + 21486, -190182570 - 9836, (int) key));

        list.addListSelectionListener(e -> {
            long listenerKey = 90548931425384L;
            long checksKey = listenerKey ^ 0x46b69d670f55L;
            long panelKey = listenerKey ^ 0x6c1fc2d2acfcL;
            Fields selectedField = list.getSelectedValue();
            if (selectedField == null) {
                list.setSelectedIndex(0);
            } else if (selectedField == allPluginsId) {
                buildPluginChecks(checksKey);
            } else {
                showPanel((char) (panelKey >>> 48), (short) (panelKey << 16 >>> 48), selectedField, (int) (panelKey << 32 >>> 32));
            }
        });
        detailsBox.setBorder(JBUI.Borders.customLine(JBColor.border(), 0, 1, 0, 0));

        this.add(panel, decryptString(190182570 + 21489, -190182570 - 4123, (int) key));
        this.add(detailsBox, decryptString(190182570 + 21488, 190182570 + 21712, (int) key));

        final Fields currentFeature = presenter.getCurrentField();
        if (currentFeature == null) {
            list.setSelectedIndex(0);
        } else {
            list.setSelectedValue(currentFeature, true);
        }

        updateStatus(statusKey);

        addListenerFor(feedbackPresenter, reportKey);
        feedbackPresenter.addListener(refreshKey, new RefreshListener(this, presenter));
    }

    @Nullable
    public ExecutionGuard getPanel(Fields feature, char keyHigh, short keyMid, int keyLow) {
        return this.panels.get(feature);
    }

    private void buildPluginChecks(long key) {
        final List<IdeaPluginDescriptor> commercialDisabledPlugins = getCommercialDisabledPlugins();

        List<JBCheckBox> checkBoxes = new ArrayList<>();
        final JButton button = new JButton(MessageBundle.get(
                decryptString((-226751100) - (-(char) -5278), (-226751100) - (-(char) -10529),
                        (int) key)));
        final Runnable updater = () -> {
            for (JBCheckBox checkBox : checkBoxes) {
                if (checkBox.isSelected()) {
                    button.setEnabled(true);
                    return;
                }
            }
            button.setEnabled(false);
        };
        commercialDisabledPlugins.forEach(descriptor -> {
            final JBCheckBox checkBox = new JBCheckBox(descriptor.getName());
            checkBoxes.add(checkBox);
            checkBox.setTextIcon(PluginLogoApi.getIcon(descriptor, 16, 16, null));
            checkBox.setBorder(JBUI.Borders.empty(4, 12, 8, 0));
            checkBox.addChangeListener(e -> updater.run());
        });
        updater.run();
        button.addActionListener(new CheckAction(this, commercialDisabledPlugins, checkBoxes));
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(MessageBundle.get(
                decryptString((-226751100) - (-(char) -5277), 226751100 - (char) -19124, (int) key))));
        checkBoxes.forEach(panel::add);
        panel.add(button);
        panel.setBorder(JBUI.Borders.empty(16));

        SwingUtilities.invokeLater(() -> {
            detailsBox.removeAll();
            detailsBox.add(JBUI.Panels.simplePanel()
                    .addToTop(JBUI.Panels.simplePanel()
                            .addToLeft(panel)));
            detailsBox.revalidate();
            detailsBox.repaint();
        });
    }

    @NotNull
    private static List<IdeaPluginDescriptor> getCommercialDisabledPlugins() {
        final List<IdeaPluginDescriptor> commercialDisabledPlugins = ContainerUtil.filter(PluginManager.getPlugins(), StringTable::isCommercialDisabled);
        return commercialDisabledPlugins;
    }

    private JList<Fields> createList(long key, PluginListModel model, PluginListRenderer renderer) {
        long rowKey = key ^ 0x444ddf234eefL;
        long renderKey = key ^ 0x3f3e5657cf61L;
        final boolean ideaRunning = ApplicationManager.getApplication() != null;
        final JList<Fields> list = ideaRunning ? new JBList<>(model) : new JList<>(model);
        list.setCellRenderer(renderer);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        int width = listWidth;
        for (int i = 0; i < model.getSize(); i++) {
            final Fields feature = model.getFieldAt(rowKey, i);
            final Component component = renderer.buildRow(list, feature, 0, false, renderKey, false);
            width = Integer.max(width, component.getPreferredSize().width);
        }
        final Dimension max = list.getMaximumSize();
        max.width = width;
        list.setMaximumSize(max);
        final Dimension current = list.getPreferredSize();
        current.width = width;
        list.setPreferredSize(current);
        if (ideaRunning) {
            ((JBList<Fields>) list).setExpandableItemsEnabled(true);
            return list;
        }
        list.addMouseMotionListener(new HoverListener(this, list, model));
        return list;
    }

    @Override
    public void dispose() {
    }

    private static void addListenerFor(FeedbackPresenter feedbackPresenter, long key) {
        feedbackPresenter.addListener(key ^ 0x6704da1dfb8dL, new ReportAction(feedbackPresenter));
    }

    @Nullable
    public JComponent getSelectedPanel(long key) {
        long componentKey = key ^ 0x7e039ac142a2L;
        final Box box = this.detailsBox;
        if (box.getComponentCount() > 0) {
            final Component c = box.getComponent(0);
            if (c instanceof ExecutionGuard) {
                return ((ExecutionGuard) c).findComponent((char) (componentKey >>> 48), (short) (componentKey << 16 >>> 48), (int) (componentKey << 32 >>> 32));
            }
        }
        return null;
    }

    private Map<Fields, ExecutionGuard> createPanels(LicenseContext presenter, FeedbackPresenter feedbackPresenter, long key) {
        long panelKey = key ^ 0x6eace02f713eL;
        final Map<Fields, ExecutionGuard> panels = new HashMap<>();
        final Fields selectedField = presenter.getSelectedField();
        if (selectedField != null) {
            panels.put(selectedField, createPanel(selectedField, this.presenter, feedbackPresenter, panelKey));
        }
        presenter.getFields().forEach(feature -> panels.put(feature,
                createPanel(feature, this.presenter, feedbackPresenter, 4568311882624L ^ 0x5b363bc00419L)));
        return panels;
    }

    private ExecutionGuard createPanel(Fields id, LicenseContext presenter, FeedbackPresenter feedbackPresenter, long internalKey) {
        long panelKey = internalKey ^ 0x7e8738c98c16L;
        long bindKey = internalKey ^ 0x34eed2afa5e8L;
        final String title = presenter.getCurrentField() != id ? null : presenter.getTitle();
        final ExecutionGuard panel = new ExecutionGuard(id, presenter, feedbackPresenter, title, panelKey);
        Disposer.register(this, panel);
        panel.bind(model, bindKey);
        panel.bind(p -> updateStatus(0x69487a4d3d98L ^ 0x17770225fde7L), bindKey);
        panel.bind(new PanelListener(this), bindKey);
        final Dimension preferredSize = panel.getPreferredSize();
        panel.setMinimumSize(preferredSize);
        return panel;
    }

    private void showPanel(char keyHigh, short keyMid, Fields selectedField, int keyLow) {
        final JPanel panel = panels.get(selectedField);
        detailsBox.removeAll();
        detailsBox.add(panel);
        detailsBox.repaint();
    }

    private void updateStatus(long key) {
        long collectKey = key ^ 0x794dc3d8eae4L;
        long statusKey = key ^ 0x4396715ab136L;
        final Fields selectedField = presenter.getSelectedField();
        int activeCount = 0;
        int inactiveCount = 0;
        boolean commercial = selectedField == null || !collectPluginIds(false, collectKey).contains(selectedField);
        statusListener.update(commercial, statusKey);
        final Set<Fields> activePlugins = collectPluginIds(true, collectKey);
        if (selectedField != null && !commercial) {
            activePlugins.remove(selectedField);
        }
        if (!commercial || activePlugins.isEmpty()) {
            return;
        }
        Iterator<Fields> iterator = activePlugins.iterator();
        while (iterator.hasNext()) {
            final Fields field = iterator.next();
            final PluginInfo info = presenter.getPluginInfo(field);
            if (info == null) {
                continue;
            }
            if (info.isActive()) {
                activeCount++;
            } else {
                inactiveCount++;
            }
        }
        String message;
        if (inactiveCount > 0) {
            message = MessageBundle.get(decryptString(-2020181910 - (-(char) -13508), 2020181910 - (char) -12710, (int) key),
                    inactiveCount);
        } else {
            message = MessageBundle.get(decryptString(-2020181910 - (-(char) -13507), (-2020181910) - (-(char) -1585),
                    (int) key),
                    activeCount);
        }
        statusListener.show(message);
    }

    private Set<Fields> collectPluginIds(boolean onlyActive, long key) {
        long rowKey = key ^ 0x5f453602bdf1L;
        Set<Fields> activePlugins = null;
        int size = model.getSize();
        for (int i = 0; i < size; i++) {
            final Fields field = model.getFieldAt(rowKey, i);
            final PluginInfo info = presenter.getPluginInfo(field);
            if (info == null) {
                continue;
            }
            LicenseValue license = info.getLicense();
            if (license == null || (onlyActive && license.isValid())) {
                if (activePlugins == null) {
                    activePlugins = new HashSet<>();
                }
                activePlugins.add(field);
            }
        }
        if (activePlugins == null) {
            activePlugins = Collections.emptySet();
        }
        return activePlugins;
    }

    private static boolean isCommercialDisabled(IdeaPluginDescriptor descriptor) {
        return !descriptor.isEnabled() && descriptor.getProductCode() != null;
    }

    private static String decryptString(int v0, int v1, int v2) {
        int int1Key = v2;
        int int2Key = (v0 ^ int1Key ^ 0xffff83df) & 0xffff;
        String result = null;
        char[] chars = null;
        if (decodedStrings[int2Key] == null) {
            chars = encodedStrings[int2Key].toCharArray();
            int hashFirst = chars[0] & 0xff;
            byte byteKey;
            switch (hashFirst) {
                case 0:
                    byteKey = -73;
                    break;
                case 1:
                    byteKey = 35;
                    break;
                case 2:
                    byteKey = 94;
                    break;
                case 3:
                    byteKey = -34;
                    break;
                case 4:
                    byteKey = -76;
                    break;
                case 5:
                    byteKey = -49;
                    break;
                case 6:
                    byteKey = 31;
                    break;
                case 7:
                    byteKey = 120;
                    break;
                case 8:
                    byteKey = -37;
                    break;
                case 9:
                    byteKey = 97;
                    break;
                case 10:
                    byteKey = -50;
                    break;
                case 11:
                    byteKey = 37;
                    break;
                case 12:
                    byteKey = 18;
                    break;
                case 13:
                    byteKey = -92;
                    break;
                case 14:
                    byteKey = -30;
                    break;
                case 15:
                    byteKey = 5;
                    break;
                case 16:
                    byteKey = -120;
                    break;
                case 17:
                    byteKey = -15;
                    break;
                case 18:
                    byteKey = 57;
                    break;
                case 19:
                    byteKey = -66;
                    break;
                case 20:
                    byteKey = 65;
                    break;
                case 21:
                    byteKey = 2;
                    break;
                case 22:
                    byteKey = -9;
                    break;
                case 23:
                    byteKey = -124;
                    break;
                case 24:
                    byteKey = -29;
                    break;
                case 25:
                    byteKey = 34;
                    break;
                case 26:
                    byteKey = -14;
                    break;
                case 27:
                    byteKey = -74;
                    break;
                case 28:
                    byteKey = -121;
                    break;
                case 29:
                    byteKey = 0;
                    break;
                case 30:
                    byteKey = -116;
                    break;
                case 31:
                    byteKey = -70;
                    break;
                case 32:
                    byteKey = -71;
                    break;
                case 33:
                    byteKey = -79;
                    break;
                case 34:
                    byteKey = -81;
                    break;
                case 35:
                    byteKey = 20;
                    break;
                case 36:
                    byteKey = -115;
                    break;
                case 37:
                    byteKey = -61;
                    break;
                case 38:
                    byteKey = 22;
                    break;
                case 39:
                    byteKey = 59;
                    break;
                case 40:
                    byteKey = 77;
                    break;
                case 41:
                    byteKey = -113;
                    break;
                case 42:
                    byteKey = -28;
                    break;
                case 43:
                    byteKey = 117;
                    break;
                case 44:
                    byteKey = -67;
                    break;
                case 45:
                    byteKey = -89;
                    break;
                case 46:
                    byteKey = 82;
                    break;
                case 47:
                    byteKey = 41;
                    break;
                case 48:
                    byteKey = -20;
                    break;
                case 49:
                    byteKey = 13;
                    break;
                case 50:
                    byteKey = 91;
                    break;
                case 51:
                    byteKey = -69;
                    break;
                case 52:
                    byteKey = -41;
                    break;
                case 53:
                    byteKey = 107;
                    break;
                case 54:
                    byteKey = 66;
                    break;
                case 55:
                    byteKey = -10;
                    break;
                case 56:
                    byteKey = -117;
                    break;
                case 57:
                    byteKey = 113;
                    break;
                case 58:
                    byteKey = -90;
                    break;
                case 59:
                    byteKey = 44;
                    break;
                case 60:
                    byteKey = -88;
                    break;
                case 61:
                    byteKey = 86;
                    break;
                case 62:
                    byteKey = 109;
                    break;
                case 63:
                    byteKey = -94;
                    break;
                case 64:
                    byteKey = 98;
                    break;
                case 65:
                    byteKey = -8;
                    break;
                case 66:
                    byteKey = -128;
                    break;
                case 67:
                    byteKey = 19;
                    break;
                case 68:
                    byteKey = -99;
                    break;
                case 69:
                    byteKey = -109;
                    break;
                case 70:
                    byteKey = 62;
                    break;
                case 71:
                    byteKey = 43;
                    break;
                case 72:
                    byteKey = -87;
                    break;
                case 73:
                    byteKey = 88;
                    break;
                case 74:
                    byteKey = 56;
                    break;
                case 75:
                    byteKey = 23;
                    break;
                case 76:
                    byteKey = 71;
                    break;
                case 77:
                    byteKey = -51;
                    break;
                case 78:
                    byteKey = -38;
                    break;
                case 79:
                    byteKey = -112;
                    break;
                case 80:
                    byteKey = 60;
                    break;
                case 81:
                    byteKey = 119;
                    break;
                case 82:
                    byteKey = 69;
                    break;
                case 83:
                    byteKey = 122;
                    break;
                case 84:
                    byteKey = -22;
                    break;
                case 85:
                    byteKey = 36;
                    break;
                case 86:
                    byteKey = -45;
                    break;
                case 87:
                    byteKey = 50;
                    break;
                case 88:
                    byteKey = -68;
                    break;
                case 89:
                    byteKey = -125;
                    break;
                case 90:
                    byteKey = -80;
                    break;
                case 91:
                    byteKey = -102;
                    break;
                case 92:
                    byteKey = 17;
                    break;
                case 93:
                    byteKey = -48;
                    break;
                case 94:
                    byteKey = -83;
                    break;
                case 95:
                    byteKey = 93;
                    break;
                case 96:
                    byteKey = -72;
                    break;
                case 97:
                    byteKey = 25;
                    break;
                case 98:
                    byteKey = 29;
                    break;
                case 99:
                    byteKey = -95;
                    break;
                case 100:
                    byteKey = 30;
                    break;
                case 101:
                    byteKey = -40;
                    break;
                case 102:
                    byteKey = -55;
                    break;
                case 103:
                    byteKey = 49;
                    break;
                case 104:
                    byteKey = -63;
                    break;
                case 105:
                    byteKey = 121;
                    break;
                case 106:
                    byteKey = -100;
                    break;
                case 107:
                    byteKey = 21;
                    break;
                case 108:
                    byteKey = -56;
                    break;
                case 109:
                    byteKey = 116;
                    break;
                case 110:
                    byteKey = 7;
                    break;
                case 111:
                    byteKey = 26;
                    break;
                case 112:
                    byteKey = 8;
                    break;
                case 113:
                    byteKey = 124;
                    break;
                case 114:
                    byteKey = 89;
                    break;
                case 115:
                    byteKey = -3;
                    break;
                case 116:
                    byteKey = 47;
                    break;
                case 117:
                    byteKey = 1;
                    break;
                case 118:
                    byteKey = 27;
                    break;
                case 119:
                    byteKey = -23;
                    break;
                case 120:
                    byteKey = 58;
                    break;
                case 121:
                    byteKey = 99;
                    break;
                case 122:
                    byteKey = 104;
                    break;
                case 123:
                    byteKey = 90;
                    break;
                case 124:
                    byteKey = -33;
                    break;
                case 125:
                    byteKey = 95;
                    break;
                case 126:
                    byteKey = -6;
                    break;
                case 127:
                    byteKey = -44;
                    break;
                case 128:
                    byteKey = -47;
                    break;
                case 129:
                    byteKey = 101;
                    break;
                case 130:
                    byteKey = 28;
                    break;
                case 131:
                    byteKey = 6;
                    break;
                case 132:
                    byteKey = -78;
                    break;
                case 133:
                    byteKey = -11;
                    break;
                case 134:
                    byteKey = -52;
                    break;
                case 135:
                    byteKey = -16;
                    break;
                case 136:
                    byteKey = 42;
                    break;
                case 137:
                    byteKey = -2;
                    break;
                case 138:
                    byteKey = 76;
                    break;
                case 139:
                    byteKey = -111;
                    break;
                case 140:
                    byteKey = -107;
                    break;
                case 141:
                    byteKey = 67;
                    break;
                case 142:
                    byteKey = 70;
                    break;
                case 143:
                    byteKey = 48;
                    break;
                case 144:
                    byteKey = 103;
                    break;
                case 145:
                    byteKey = -85;
                    break;
                case 146:
                    byteKey = -39;
                    break;
                case 147:
                    byteKey = 63;
                    break;
                case 148:
                    byteKey = -110;
                    break;
                case 149:
                    byteKey = -35;
                    break;
                case 150:
                    byteKey = -7;
                    break;
                case 151:
                    byteKey = -24;
                    break;
                case 152:
                    byteKey = 24;
                    break;
                case 153:
                    byteKey = 16;
                    break;
                case 154:
                    byteKey = -104;
                    break;
                case 155:
                    byteKey = -103;
                    break;
                case 156:
                    byteKey = 102;
                    break;
                case 157:
                    byteKey = 52;
                    break;
                case 158:
                    byteKey = -26;
                    break;
                case 159:
                    byteKey = 3;
                    break;
                case 160:
                    byteKey = -65;
                    break;
                case 161:
                    byteKey = 127;
                    break;
                case 162:
                    byteKey = 45;
                    break;
                case 163:
                    byteKey = 114;
                    break;
                case 164:
                    byteKey = 78;
                    break;
                case 165:
                    byteKey = -12;
                    break;
                case 166:
                    byteKey = 92;
                    break;
                case 167:
                    byteKey = -57;
                    break;
                case 168:
                    byteKey = -127;
                    break;
                case 169:
                    byteKey = 73;
                    break;
                case 170:
                    byteKey = 125;
                    break;
                case 171:
                    byteKey = -75;
                    break;
                case 172:
                    byteKey = 39;
                    break;
                case 173:
                    byteKey = 9;
                    break;
                case 174:
                    byteKey = -60;
                    break;
                case 175:
                    byteKey = -114;
                    break;
                case 176:
                    byteKey = -84;
                    break;
                case 177:
                    byteKey = -106;
                    break;
                case 178:
                    byteKey = -123;
                    break;
                case 179:
                    byteKey = 126;
                    break;
                case 180:
                    byteKey = -42;
                    break;
                case 181:
                    byteKey = 53;
                    break;
                case 182:
                    byteKey = 55;
                    break;
                case 183:
                    byteKey = -19;
                    break;
                case 184:
                    byteKey = 14;
                    break;
                case 185:
                    byteKey = -5;
                    break;
                case 186:
                    byteKey = 12;
                    break;
                case 187:
                    byteKey = -53;
                    break;
                case 188:
                    byteKey = -1;
                    break;
                case 189:
                    byteKey = -13;
                    break;
                case 190:
                    byteKey = -25;
                    break;
                case 191:
                    byteKey = 79;
                    break;
                case 192:
                    byteKey = -43;
                    break;
                case 193:
                    byteKey = 81;
                    break;
                case 194:
                    byteKey = -59;
                    break;
                case 195:
                    byteKey = 51;
                    break;
                case 196:
                    byteKey = -31;
                    break;
                case 197:
                    byteKey = 85;
                    break;
                case 198:
                    byteKey = 123;
                    break;
                case 199:
                    byteKey = -21;
                    break;
                case 200:
                    byteKey = 105;
                    break;
                case 201:
                    byteKey = 96;
                    break;
                case 202:
                    byteKey = -77;
                    break;
                case 203:
                    byteKey = 33;
                    break;
                case 204:
                    byteKey = 68;
                    break;
                case 205:
                    byteKey = 74;
                    break;
                case 206:
                    byteKey = 64;
                    break;
                case 207:
                    byteKey = -62;
                    break;
                case 208:
                    byteKey = 46;
                    break;
                case 209:
                    byteKey = 72;
                    break;
                case 210:
                    byteKey = -18;
                    break;
                case 211:
                    byteKey = -97;
                    break;
                case 212:
                    byteKey = -32;
                    break;
                case 213:
                    byteKey = -119;
                    break;
                case 214:
                    byteKey = 32;
                    break;
                case 215:
                    byteKey = 106;
                    break;
                case 216:
                    byteKey = 87;
                    break;
                case 217:
                    byteKey = -118;
                    break;
                case 218:
                    byteKey = 61;
                    break;
                case 219:
                    byteKey = 75;
                    break;
                case 220:
                    byteKey = -96;
                    break;
                case 221:
                    byteKey = 38;
                    break;
                case 222:
                    byteKey = -27;
                    break;
                case 223:
                    byteKey = -91;
                    break;
                case 224:
                    byteKey = -17;
                    break;
                case 225:
                    byteKey = 118;
                    break;
                case 226:
                    byteKey = 10;
                    break;
                case 227:
                    byteKey = 100;
                    break;
                case 228:
                    byteKey = 15;
                    break;
                case 229:
                    byteKey = -4;
                    break;
                case 230:
                    byteKey = -101;
                    break;
                case 231:
                    byteKey = -98;
                    break;
                case 232:
                    byteKey = -82;
                    break;
                case 233:
                    byteKey = -126;
                    break;
                case 234:
                    byteKey = -64;
                    break;
                case 235:
                    byteKey = 40;
                    break;
                case 236:
                    byteKey = -108;
                    break;
                case 237:
                    byteKey = 84;
                    break;
                case 238:
                    byteKey = 108;
                    break;
                case 239:
                    byteKey = -58;
                    break;
                case 240:
                    byteKey = -93;
                    break;
                case 241:
                    byteKey = 115;
                    break;
                case 242:
                    byteKey = -105;
                    break;
                case 243:
                    byteKey = 111;
                    break;
                case 244:
                    byteKey = 110;
                    break;
                case 245:
                    byteKey = -122;
                    break;
                case 246:
                    byteKey = 83;
                    break;
                case 247:
                    byteKey = 11;
                    break;
                case 248:
                    byteKey = 4;
                    break;
                case 249:
                    byteKey = -36;
                    break;
                case 250:
                    byteKey = 80;
                    break;
                case 251:
                    byteKey = 54;
                    break;
                case 252:
                    byteKey = 112;
                    break;
                case 253:
                    byteKey = -86;
                    break;
                case 254:
                    byteKey = -54;
                    break;
                default:
                    byteKey = -46;
                    break;
            }
            int tableKey = byteKey & 0xFF;
            int charValueMask = v1 ^ int1Key;
            int key1 = (charValueMask & 0xFF) - tableKey;
            if (key1 < 0) {
                key1 += 256;
            }
            int key2 = ((charValueMask & 0xFFFF) >>> 8) - tableKey;
            if (key2 < 0) {
                key2 += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ key1);
                    key1 = ((key1 >>> 3 | key1 << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ key2);
                    key2 = ((key2 >>> 3 | key2 << 5) ^ chars[i]) & 0xFF;
                }
            }
            decodedStrings[int2Key] = new String(chars).intern();
        }
        result = decodedStrings[int2Key];
        return result;
    }
}
