package com.intellij.ide.codewithme.ui;

import com.intellij.ide.licensing.Node2;
import com.intellij.ide.dialogs.ApplicationInfoHolder;
import com.intellij.ide.dialogs.Controller;
import com.intellij.ide.dialogs.SessionContext;
import com.intellij.ide.codeWithMe.sharing.DialogModel;
import com.intellij.ide.licensing.codewithme.sharing.LicenseDetails;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBUI;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import javax.accessibility.AccessibleContext;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LicenseListPanel extends LicenseBasePanel<DialogModel> implements LicenseListener {
    @NotNull
    private final Controller context;
    @NotNull
    private final DefaultListModel<Node2> listModel = new DefaultListModel<>();
    @NotNull
    private final LicenseList list;
    @NotNull
    private final JPanel contentPanel;
    @NotNull
    private final Disposable disposable;
    private static final String[] encodedStrings;
    private static final String[] stringCache;

    LicenseListPanel(long key, @NotNull DialogModel model, @NotNull SessionContext sessionContext, @NotNull Controller controller) throws IllegalAccessException {
        super(key ^ 0xa445244b9b0L, (ApplicationInfoHolder) CodeWithMeReflection.field(-1896646714279137435L, key).get(null), model);
        long contentKey = key ^ 0x25f401cbf9b3L;
        long listKey = key ^ 0x35ca550f51bL;
        long installKey = key ^ 0x65ab193fd4c3L;
        long bundleKey = key ^ 0x1c3f9f0ef746L;
        long scrollKey = key ^ 0x10c1141ab5ddL;
        long subscribeKey = key ^ 0x65cfdf48ece8L;
        try {
            Object[] contentArgs = CodeWithMeReflection.args(contentKey);
            Method contentFactory = CodeWithMeReflection.method(-1893080534227478195L, key);
            JBPanel panel;
            try {
                panel = (JBPanel) contentFactory.invoke(null, contentArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.contentPanel = panel;
            this.disposable = Disposer.newDisposable();
            this.context = controller;
            this.list = new LicenseList(this.listModel, sessionContext, listKey);
            Object[] installArgs = CodeWithMeReflection.args(installKey, this.list);
            Method install = CodeWithMeReflection.method(-1892640942714218048L, key);
            try {
                install.invoke(null, installArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            this.list.setSelectionMode(0);
            this.list.setExpandableItemsEnabled(true);
            AccessibleContext accessibleContext = this.list.getAccessibleContext();
            Object[] nameArgs = CodeWithMeReflection.args(decodeString(1130216610 + 1633, -1130216610 - 14508, (int) key), bundleKey,
                    new Object[0]);
            Method message = CodeWithMeReflection.method(-1828973571649192174L, key);
            String accessibleName;
            try {
                accessibleName = (String) message.invoke(null, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            accessibleContext.setAccessibleName(accessibleName);
            Object[] scrollArgs = CodeWithMeReflection.args(this.list, scrollKey);
            Method scrollFactory = CodeWithMeReflection.method(-1942551680067986944L, key);
            JScrollPane scrollPane;
            try {
                scrollPane = (JScrollPane) scrollFactory.invoke(null, scrollArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            scrollPane.setHorizontalScrollBarPolicy(31);
            Border scrollPaneBorder = JBUI.Borders.compound(JBUI.Borders.customLine(JBUI.CurrentTheme.LicenseDialog.getSeparatorColor(), 1, 0, 1, 1), JBUI.Borders.emptyTop(4));
            scrollPane.setBorder(scrollPaneBorder);
            Border contentPanelBorder = JBUI.Borders.compound(JBUI.Borders.customLine(JBUI.CurrentTheme.LicenseDialog.getSeparatorColor(), 1, 0, 1, 0), JBUI.Borders.emptyRight(20));
            this.contentPanel.setBorder(contentPanelBorder);

            GroupLayout gl = new GroupLayout(this);
            this.setLayout(gl);
            GroupLayout.SequentialGroup hSeqGroup = gl.createSequentialGroup();
            GroupLayout.ParallelGroup vPrimPrg = gl.createParallelGroup(GroupLayout.Alignment.LEADING);
            gl.setHorizontalGroup(hSeqGroup);
            gl.setVerticalGroup(vPrimPrg);
            hSeqGroup.addComponent(scrollPane, -2, -2, -2).addComponent(this.contentPanel);
            vPrimPrg.addComponent(scrollPane).addComponent(this.contentPanel);

            this.list.getSelectionModel().addListSelectionListener(event -> {
                try {
                    long selectionKey = 55317727986666L;
                    Object[] arguments = CodeWithMeReflection.args(CodeWithMeReflection.field(-4530561446063127611L, selectionKey).get(null),
                            selectionKey ^ 0x1c10638717e8L, (Node2) this.list.getSelectedValue());
                    Method setter = CodeWithMeReflection.method(-4487300964998057295L, selectionKey);
                    try {
                        setter.invoke(model, arguments);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            });

            Object[] itemsArgs = CodeWithMeReflection.args(subscribeKey,
                    CodeWithMeReflection.field(-1941683947925931197L, key).get(null), (Consumer<List>) items -> {
                try {
                    long itemsHandlerKey = 85660260251373L;
                    long itemsKey = itemsHandlerKey ^ 0x24da3b9f4745L;
                    List currentItems = items;
                    // a missing list is replaced by the fallback list
                    if (currentItems == null) {
                        Object[] fallbackArgs = CodeWithMeReflection.noArgs();
                        Method fallback = CodeWithMeReflection.method(3972251185224424374L, itemsHandlerKey);
                        try {
                            currentItems = (List) fallback.invoke(null, fallbackArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    updateItems(itemsKey, currentItems);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            });
            Method subscribeItems = CodeWithMeReflection.method(-1903546349631267857L, key);
            try {
                subscribeItems.invoke(model, itemsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            Object[] selectedArgs = CodeWithMeReflection.args(subscribeKey,
                    CodeWithMeReflection.field(-1941816284814972952L, key).get(null), (Consumer<Node2>) item -> {
                long selectedHandlerKey = 62522763035444L;
                selectItem(item, selectedHandlerKey ^ 0x462c5f9bd5d6L);
            });
            Method subscribeSelected = CodeWithMeReflection.method(-1903546349631267857L, key);
            try {
                subscribeSelected.invoke(model, selectedArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            Object[] detailsArgs = CodeWithMeReflection.args(subscribeKey,
                    CodeWithMeReflection.field(-1941457030766440840L, key).get(null), (Consumer<LicenseDetails>) details -> {
                long detailsHandlerKey = 61116665547258L;
                rebuildPanel(detailsHandlerKey ^ 0x3532c0788917L, details);
            });
            Method subscribeDetails = CodeWithMeReflection.method(-1903546349631267857L, key);
            try {
                subscribeDetails.invoke(model, detailsArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    void onInit(long key) {}

    @Override
    public void removeNotify() {
        Disposer.dispose(this.disposable);
        super.removeNotify();
    }

    @Override
    public void dispatchEvent(long key) {
        try {
            long eventKey = key ^ 0x4ae4d9bbf858L;
            int high = (int) (eventKey >>> 32);
            int middle = (int) (eventKey << 32 >>> 48);
            int low = (int) (eventKey << 48 >>> 48);
            DialogModel model = (DialogModel) CodeWithMeReflection.field(-999291831472458460L, key).get(this);
            Object[] arguments = CodeWithMeReflection.args(high, (short) middle, (char) low);
            Method handler = CodeWithMeReflection.method(-966357826336664965L, key);
            try {
                handler.invoke(model, arguments);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void updateItems(long key, @NotNull List newItems) {
        try {
            long selectionKey = key ^ 0x3fef47d0dcccL;
            long refreshKey = key ^ 0xabde0216ec4L;
            int high = (int) (refreshKey >>> 32);
            int middle = (int) (refreshKey << 32 >>> 48);
            int low = (int) (refreshKey << 48 >>> 48);
            DialogModel model = (DialogModel) CodeWithMeReflection.field(8345689858404250836L, key).get(this);
            Object[] selectionArgs = CodeWithMeReflection.args(selectionKey,
                    CodeWithMeReflection.field(8314327861874422151L, key).get(null));
            Method selectionGetter = CodeWithMeReflection.method(8356514722561641992L, key);
            Object selectedValue;
            try {
                selectedValue = selectionGetter.invoke(model, selectionArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Node2 selected = (Node2) selectedValue;
            this.listModel.clear();
            this.listModel.addAll(newItems);
            Object[] refreshArgs = CodeWithMeReflection.args(high, (short) middle, (char) low);
            Method refresh = CodeWithMeReflection.method(8315323068389044284L, key);
            try {
                refresh.invoke(this.list, refreshArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (selected != null) {
                Object[] lookupArgs = CodeWithMeReflection.args(selected);
                Method lookup = CodeWithMeReflection.method(8288114115287499252L, key);
                boolean contained;
                try {
                    contained = (Boolean) lookup.invoke(newItems, lookupArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (contained) {
                    this.list.setSelectedValue(selected, true);
                    return;
                }
            }
            Object[] emptyArgs = CodeWithMeReflection.noArgs();
            Method emptyCheck = CodeWithMeReflection.method(8140975439261953211L, key);
            boolean empty;
            try {
                empty = (Boolean) emptyCheck.invoke(newItems, emptyArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            if (!empty) {
                this.list.setSelectedIndex(0);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void selectItem(@Nullable Node2 item, long key) {
        if (item == null) {
            return;
        }
        this.list.setSelectedValue(item, true);
    }

    private void rebuildPanel(long key, @Nullable LicenseDetails item) {
        try {
            long contentKey = key ^ 0x7fe5a29f038aL;
            this.contentPanel.removeAll();
            GroupLayout gl = new GroupLayout(this.contentPanel);
            this.contentPanel.setLayout(gl);
            GroupLayout.SequentialGroup hg = gl.createSequentialGroup();
            GroupLayout.SequentialGroup vg = gl.createSequentialGroup();
            gl.setHorizontalGroup(hg);
            gl.setVerticalGroup(vg);
            hg.addGap(JBUI.scale(20));
            vg.addGap(JBUI.scale(20));
            if (item != null) {
                Object[] contentArgs = CodeWithMeReflection.args(contentKey, item,
                        CodeWithMeReflection.field(4765423385099726571L, key).get(this),
                        CodeWithMeReflection.field(4765863948457174158L, key).get(this));
                Method contentFactory = CodeWithMeReflection.method(4781902306194059224L, key);
                LicenseDetailsPanel content;
                try {
                    content = (LicenseDetailsPanel) contentFactory.invoke(null, contentArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                hg.addComponent(content);
                vg.addComponent(content);
            }

            vg.addGap(JBUI.scale(8));
            this.contentPanel.revalidate();
            this.contentPanel.repaint();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes and caches an entry of the packed string table.
    private static String decodeString(int hiddenKey, int upperKey, int lowerKey) {
        int key = (hiddenKey ^ lowerKey ^ 9412) & 65535;
        if (LicenseListPanel.stringCache[key] == null) {
            char[] charArray = LicenseListPanel.encodedStrings[key].toCharArray();
            int p;
            switch (charArray[0] & 255) {
                case 0:
                    p = 223;
                    break;
                case 1:
                    p = 88;
                    break;
                case 2:
                    p = 121;
                    break;
                case 3:
                    p = 110;
                    break;
                case 4:
                    p = 10;
                    break;
                case 5:
                    p = 210;
                    break;
                case 6:
                    p = 109;
                    break;
                case 7:
                    p = 140;
                    break;
                case 8:
                    p = 175;
                    break;
                case 9:
                    p = 32;
                    break;
                case 10:
                    p = 141;
                    break;
                case 11:
                    p = 252;
                    break;
                case 12:
                    p = 41;
                    break;
                case 13:
                    p = 117;
                    break;
                case 14:
                    p = 36;
                    break;
                case 15:
                    p = 126;
                    break;
                case 16:
                    p = 154;
                    break;
                case 17:
                    p = 84;
                    break;
                case 18:
                    p = 146;
                    break;
                case 19:
                    p = 198;
                    break;
                case 20:
                    p = 18;
                    break;
                case 21:
                    p = 228;
                    break;
                case 22:
                    p = 162;
                    break;
                case 23:
                    p = 218;
                    break;
                case 24:
                    p = 97;
                    break;
                case 25:
                    p = 181;
                    break;
                case 26:
                    p = 245;
                    break;
                case 27:
                    p = 69;
                    break;
                case 28:
                    p = 187;
                    break;
                case 29:
                    p = 45;
                    break;
                case 30:
                    p = 247;
                    break;
                case 31:
                    p = 87;
                    break;
                case 32:
                    p = 22;
                    break;
                case 33:
                    p = 128;
                    break;
                case 34:
                    p = 238;
                    break;
                case 35:
                    p = 46;
                    break;
                case 36:
                    p = 220;
                    break;
                case 37:
                    p = 39;
                    break;
                case 38:
                    p = 76;
                    break;
                case 39:
                    p = 51;
                    break;
                case 40:
                    p = 30;
                    break;
                case 41:
                    p = 151;
                    break;
                case 42:
                    p = 147;
                    break;
                case 43:
                    p = 96;
                    break;
                case 44:
                    p = 61;
                    break;
                case 45:
                    p = 105;
                    break;
                case 46:
                    p = 209;
                    break;
                case 47:
                    p = 106;
                    break;
                case 48:
                    p = 201;
                    break;
                case 49:
                    p = 38;
                    break;
                case 50:
                    p = 3;
                    break;
                case 51:
                    p = 42;
                    break;
                case 52:
                    p = 231;
                    break;
                case 53:
                    p = 68;
                    break;
                case 54:
                    p = 157;
                    break;
                case 55:
                    p = 226;
                    break;
                case 56:
                    p = 74;
                    break;
                case 57:
                    p = 15;
                    break;
                case 58:
                    p = 179;
                    break;
                case 59:
                    p = 99;
                    break;
                case 60:
                    p = 229;
                    break;
                case 61:
                    p = 191;
                    break;
                case 62:
                    p = 133;
                    break;
                case 63:
                    p = 155;
                    break;
                case 64:
                    p = 78;
                    break;
                case 65:
                    p = 83;
                    break;
                case 66:
                    p = 161;
                    break;
                case 67:
                    p = 249;
                    break;
                case 68:
                    p = 212;
                    break;
                case 69:
                    p = 197;
                    break;
                case 70:
                    p = 72;
                    break;
                case 71:
                    p = 35;
                    break;
                case 72:
                    p = 166;
                    break;
                case 73:
                    p = 159;
                    break;
                case 74:
                    p = 66;
                    break;
                case 75:
                    p = 13;
                    break;
                case 76:
                    p = 27;
                    break;
                case 77:
                    p = 246;
                    break;
                case 78:
                    p = 137;
                    break;
                case 79:
                    p = 111;
                    break;
                case 80:
                    p = 90;
                    break;
                case 81:
                    p = 184;
                    break;
                case 82:
                    p = 199;
                    break;
                case 83:
                    p = 240;
                    break;
                case 84:
                    p = 135;
                    break;
                case 85:
                    p = 130;
                    break;
                case 86:
                    p = 43;
                    break;
                case 87:
                    p = 122;
                    break;
                case 88:
                    p = 202;
                    break;
                case 89:
                    p = 34;
                    break;
                case 90:
                    p = 48;
                    break;
                case 91:
                    p = 12;
                    break;
                case 92:
                    p = 20;
                    break;
                case 93:
                    p = 79;
                    break;
                case 94:
                    p = 1;
                    break;
                case 95:
                    p = 23;
                    break;
                case 96:
                    p = 28;
                    break;
                case 97:
                    p = 132;
                    break;
                case 98:
                    p = 108;
                    break;
                case 99:
                    p = 115;
                    break;
                case 100:
                    p = 149;
                    break;
                case 101:
                    p = 165;
                    break;
                case 102:
                    p = 248;
                    break;
                case 103:
                    p = 73;
                    break;
                case 104:
                    p = 91;
                    break;
                case 105:
                    p = 75;
                    break;
                case 106:
                    p = 211;
                    break;
                case 107:
                    p = 203;
                    break;
                case 108:
                    p = 150;
                    break;
                case 109:
                    p = 63;
                    break;
                case 110:
                    p = 59;
                    break;
                case 111:
                    p = 216;
                    break;
                case 112:
                    p = 101;
                    break;
                case 113:
                    p = 214;
                    break;
                case 114:
                    p = 56;
                    break;
                case 115:
                    p = 158;
                    break;
                case 116:
                    p = 222;
                    break;
                case 117:
                    p = 47;
                    break;
                case 118:
                    p = 156;
                    break;
                case 119:
                    p = 70;
                    break;
                case 120:
                    p = 255;
                    break;
                case 121:
                    p = 86;
                    break;
                case 122:
                    p = 44;
                    break;
                case 123:
                    p = 251;
                    break;
                case 124:
                    p = 142;
                    break;
                case 125:
                    p = 49;
                    break;
                case 126:
                    p = 95;
                    break;
                case 127:
                    p = 235;
                    break;
                case 128:
                    p = 100;
                    break;
                case 129:
                    p = 207;
                    break;
                case 130:
                    p = 55;
                    break;
                case 131:
                    p = 89;
                    break;
                case 132:
                    p = 19;
                    break;
                case 133:
                    p = 102;
                    break;
                case 134:
                    p = 194;
                    break;
                case 135:
                    p = 206;
                    break;
                case 136:
                    p = 243;
                    break;
                case 137:
                    p = 114;
                    break;
                case 138:
                    p = 138;
                    break;
                case 139:
                    p = 237;
                    break;
                case 140:
                    p = 139;
                    break;
                case 141:
                    p = 224;
                    break;
                case 142:
                    p = 67;
                    break;
                case 143:
                    p = 65;
                    break;
                case 144:
                    p = 7;
                    break;
                case 145:
                    p = 52;
                    break;
                case 146:
                    p = 8;
                    break;
                case 147:
                    p = 82;
                    break;
                case 148:
                    p = 118;
                    break;
                case 149:
                    p = 60;
                    break;
                case 150:
                    p = 163;
                    break;
                case 151:
                    p = 113;
                    break;
                case 152:
                    p = 233;
                    break;
                case 153:
                    p = 176;
                    break;
                case 154:
                    p = 5;
                    break;
                case 155:
                    p = 148;
                    break;
                case 156:
                    p = 136;
                    break;
                case 157:
                    p = 185;
                    break;
                case 158:
                    p = 145;
                    break;
                case 159:
                    p = 244;
                    break;
                case 160:
                    p = 123;
                    break;
                case 161:
                    p = 250;
                    break;
                case 162:
                    p = 167;
                    break;
                case 163:
                    p = 189;
                    break;
                case 164:
                    p = 200;
                    break;
                case 165:
                    p = 54;
                    break;
                case 166:
                    p = 160;
                    break;
                case 167:
                    p = 81;
                    break;
                case 168:
                    p = 0;
                    break;
                case 169:
                    p = 215;
                    break;
                case 170:
                    p = 6;
                    break;
                case 171:
                    p = 112;
                    break;
                case 172:
                    p = 119;
                    break;
                case 173:
                    p = 80;
                    break;
                case 174:
                    p = 164;
                    break;
                case 175:
                    p = 25;
                    break;
                case 176:
                    p = 85;
                    break;
                case 177:
                    p = 172;
                    break;
                case 178:
                    p = 64;
                    break;
                case 179:
                    p = 16;
                    break;
                case 180:
                    p = 107;
                    break;
                case 181:
                    p = 180;
                    break;
                case 182:
                    p = 195;
                    break;
                case 183:
                    p = 33;
                    break;
                case 184:
                    p = 57;
                    break;
                case 185:
                    p = 104;
                    break;
                case 186:
                    p = 182;
                    break;
                case 187:
                    p = 171;
                    break;
                case 188:
                    p = 196;
                    break;
                case 189:
                    p = 186;
                    break;
                case 190:
                    p = 98;
                    break;
                case 191:
                    p = 29;
                    break;
                case 192:
                    p = 14;
                    break;
                case 193:
                    p = 205;
                    break;
                case 194:
                    p = 131;
                    break;
                case 195:
                    p = 232;
                    break;
                case 196:
                    p = 26;
                    break;
                case 197:
                    p = 192;
                    break;
                case 198:
                    p = 254;
                    break;
                case 199:
                    p = 236;
                    break;
                case 200:
                    p = 190;
                    break;
                case 201:
                    p = 234;
                    break;
                case 202:
                    p = 227;
                    break;
                case 203:
                    p = 239;
                    break;
                case 204:
                    p = 204;
                    break;
                case 205:
                    p = 173;
                    break;
                case 206:
                    p = 50;
                    break;
                case 207:
                    p = 71;
                    break;
                case 208:
                    p = 225;
                    break;
                case 209:
                    p = 93;
                    break;
                case 210:
                    p = 253;
                    break;
                case 211:
                    p = 193;
                    break;
                case 212:
                    p = 153;
                    break;
                case 213:
                    p = 230;
                    break;
                case 214:
                    p = 213;
                    break;
                case 215:
                    p = 9;
                    break;
                case 216:
                    p = 152;
                    break;
                case 217:
                    p = 94;
                    break;
                case 218:
                    p = 178;
                    break;
                case 219:
                    p = 17;
                    break;
                case 220:
                    p = 169;
                    break;
                case 221:
                    p = 11;
                    break;
                case 222:
                    p = 125;
                    break;
                case 223:
                    p = 134;
                    break;
                case 224:
                    p = 208;
                    break;
                case 225:
                    p = 188;
                    break;
                case 226:
                    p = 77;
                    break;
                case 227:
                    p = 116;
                    break;
                case 228:
                    p = 120;
                    break;
                case 229:
                    p = 40;
                    break;
                case 230:
                    p = 127;
                    break;
                case 231:
                    p = 174;
                    break;
                case 232:
                    p = 221;
                    break;
                case 233:
                    p = 2;
                    break;
                case 234:
                    p = 177;
                    break;
                case 235:
                    p = 58;
                    break;
                case 236:
                    p = 4;
                    break;
                case 237:
                    p = 53;
                    break;
                case 238:
                    p = 242;
                    break;
                case 239:
                    p = 103;
                    break;
                case 240:
                    p = 217;
                    break;
                case 241:
                    p = 144;
                    break;
                case 242:
                    p = 62;
                    break;
                case 243:
                    p = 21;
                    break;
                case 244:
                    p = 143;
                    break;
                case 245:
                    p = 183;
                    break;
                case 246:
                    p = 241;
                    break;
                case 247:
                    p = 31;
                    break;
                case 248:
                    p = 170;
                    break;
                case 249:
                    p = 24;
                    break;
                case 250:
                    p = 124;
                    break;
                case 251:
                    p = 129;
                    break;
                case 252:
                    p = 219;
                    break;
                case 253:
                    p = 168;
                    break;
                case 254:
                    p = 92;
                    break;
                default:
                    p = 37;
                    break;
            }
            int mixedKey = upperKey ^ lowerKey;
            int evenKey = (mixedKey & 255) - p;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixedKey & 65535) >>> 8) - p;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < charArray.length; index++) {
                if (index % 2 == 0) {
                    charArray[index] = (char) (charArray[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[index]) & 255;
                } else {
                    charArray[index] = (char) (charArray[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[index]) & 255;
                }
            }
            LicenseListPanel.stringCache[key] = new String(charArray).intern();
        }
        return LicenseListPanel.stringCache[key];
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Unpacks the encoded string table.
    static {
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '"';
        int offset = -1;
        outer:
        while (true) {
            int seed = 67;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int seedValue = seed;
                int checkDone;
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    encodedStrings = decoded;
                                    stringCache = new String[9];
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = '\u0006';
                                    offset = -1;
                                    break;
                            }
                            seed = 28;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int charSeed = seedValue;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 73;
                                break;
                            case 1:
                                mask = 117;
                                break;
                            case 2:
                                mask = 119;
                                break;
                            case 3:
                                mask = 108;
                                break;
                            case 4:
                                mask = 32;
                                break;
                            case 5:
                                mask = 122;
                                break;
                            default:
                                mask = 7;
                                break;
                        }
                        target[position] = (char) (current ^ (charSeed ^ mask));
                        index++;
                        if (seedValue != 0) {
                            checkDone = 1;
                            break;
                        }
                        charSeed = seedValue;
                        target = buffer;
                        position = seedValue;
                    }
                }
            }
        }
    }
}
