/*
 * Drives the licensing dialogs for the plugin and reports license state to LicenseUsageCollector.
 * runLicenseCheck is the entry point: it opens the main dialog at once when AuthService reports a
 * license. Otherwise, on the first IDE start, it shows a license dialog and may pass that dialog's
 * result to a product panel before opening the main dialog; on later starts it may show an upgrade
 * dialog first. Message keys and other texts come from decode, which turns entries unpacked once
 * by the static initializer into strings and caches them. Several steps invoke methods that
 * ReflectionHelper looks up by id, unwrapping InvocationTargetException so the target's own
 * exception propagates.
 */
package com.g.B.B.plugin.ui;

import com.vendor.ide.core.AuthService;
import com.vendor.ide.core.Fields;
import com.vendor.ide.core.MessageBundle;
import com.vendor.ide.core.PluginInfo;
import com.vendor.ide.core.reflect.ReflectionHelper;
import com.vendor.ide.core.stats.LicenseKind;
import com.vendor.ide.core.stats.LicenseUsageCollector;
import com.vendor.license.model.LicenseValue;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.ui.MessageDialogBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class LicenseDialogs {
    /**
     * Seven masks that the static initializer cycles through by character index (index % 7), each
     * XORed with the current pass key.
     */
    private static final int[] SEGMENT_MASKS = {28, 119, 94, 32, 14, 40, 21};
    /**
     * A 256-entry table indexed by the low byte of a stored string's first character; decode
     * subtracts the chosen entry from both of its per-parity keys.
     */
    private static final int[] DECODE_OFFSETS = {
            126, 170, 27, 4, 156, 217, 145, 128, 140, 88,
            101, 99, 38, 73, 150, 245, 115, 199, 82, 226,
            136, 167, 85, 154, 100, 55, 192, 233, 127, 137,
            18, 110, 24, 214, 129, 45, 37, 239, 103, 28,
            90, 213, 244, 113, 48, 30, 69, 40, 247, 64,
            59, 70, 147, 232, 83, 10, 3, 194, 39, 107,
            132, 108, 189, 123, 78, 76, 41, 161, 86, 133,
            87, 241, 176, 252, 149, 111, 144, 181, 188, 178,
            225, 63, 222, 184, 81, 130, 11, 22, 215, 157,
            12, 159, 172, 182, 29, 33, 117, 248, 254, 20,
            74, 202, 148, 168, 65, 242, 209, 119, 7, 125,
            164, 104, 67, 183, 153, 77, 216, 93, 35, 2,
            19, 163, 152, 42, 89, 79, 34, 250, 16, 80,
            31, 57, 14, 135, 62, 253, 166, 180, 36, 179,
            141, 243, 21, 212, 227, 25, 230, 109, 193, 236,
            160, 171, 231, 146, 97, 54, 204, 229, 134, 49,
            158, 197, 177, 5, 131, 201, 56, 208, 112, 223,
            218, 1, 143, 224, 95, 9, 210, 205, 44, 234,
            246, 240, 228, 196, 0, 255, 116, 121, 142, 198,
            105, 8, 6, 114, 91, 118, 151, 211, 47, 53,
            235, 94, 162, 92, 187, 221, 52, 102, 96, 58,
            203, 138, 191, 169, 68, 17, 13, 251, 124, 219,
            60, 200, 173, 186, 190, 249, 75, 32, 72, 238,
            26, 50, 61, 15, 174, 155, 66, 46, 207, 220,
            23, 43, 206, 51, 165, 139, 185, 98, 237, 106,
            120, 195, 71, 175, 122, 84
    };
    /**
     * Filled once by the static initializer, in the order its segments are read; decode reads it
     * by slot index.
     */
    private static final String[] encodedStrings;
    /**
     * A lazy cache that runs parallel to encodedStrings; a null slot means decode has not yet
     * produced that string.
     */
    private static final String[] decodedStrings;

    // Unpacks the length-prefixed string segments of two data blocks
    static {
        // Fourteen slots; both passes append to them in reading order through count, so the second
        // pass continues where the first stopped.
        String[] strings = new String[14];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 2;
        // Starts at -1 because the loop increments before reading, so the first segment begins at
        // 0; each later increment skips the length character that precedes a segment.
        int position = -1;
        int key = 69;
        boolean lastPass = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the pass key combined with the mask chosen by its
                // index modulo 7, so equal characters at different positions are changed
                // differently.
                chars[index] = (char) (chars[index] ^ (key ^ SEGMENT_MASKS[index % 7]));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            // The character right after a segment gives the next segment's length; once the
            // position passes the end, the current pass is finished.
            if (position < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (lastPass) {
                break;
            }
            // The second pass resets the position, the starting length and the key, and setting
            // lastPass makes the next exhausted pass end the loop.
            data = "";
            dataLength = data.length();
            segmentLength = 19;
            position = -1;
            key = 34;
            lastPass = true;
        }
        encodedStrings = strings;
        // Left all null so that decode fills each entry the first time it is asked for.
        decodedStrings = new String[14];
    }

    /**
     * Takes a long request that is XORed with a fixed constant for each sub-call, then shows the
     * license flow and always closes the usage session in finally, including on early returns and
     * exceptions.
     */
    public static void runLicenseCheck(long request, LicenseContext props) {
        try {
            long pluginInfo = request ^ 0x46cb86577faeL;
            long licenseKey = request ^ 0x673391766b3aL;
            long request21 = request ^ 0x791aacb02828L;
            // request21 is split into its top 16 bits, the next 16 bits and the low 32 bits; for
            // example, 0x0001000200000003 gives devInfo 1, signature 2 and dialogKey 3.
            char devInfo = (char)((int)(request21 >>> 48));
            short signature = (short)((int)(request21 << 16 >>> 48));
            int dialogKey = (int)(request21 << 32 >>> 32);
            long version = request ^ 0x1fb1dac25306L;
            long publicKey = request ^ 0x6214a503032L;
            long dependencies = request ^ 0x524019a3b8dcL;
            LicenseUsageCollector.getInstance();

            try {
                AuthService authService = AuthService.getInstance();
                // The main dialog is built before any branch is taken, so every path that opens it
                // uses the same instance.
                MainDialog dialog = createMainDialog(pluginInfo, props);
                if (authService.isLicensed(licenseKey)) {
                    dialog.open(devInfo, signature, dialogKey);
                    return;
                }

                if (isFirstStart()) {
                    LicenseDialog dialogInstance = createLicenseDialog(props);
                    dialogInstance.show();
                    // Returns without opening the main dialog when activation is still needed or
                    // when the license dialog ended with exit code 3.
                    if (needsActivation(version, props) || dialogInstance.getExitCode() == 3) {
                        return;
                    }

                    ActivationResult result = dialogInstance.getResult();
                    // A null result skips the hand-off to the panel, but the main dialog still
                    // opens afterwards.
                    if (result != null) {
                        // Hands the activation result to the panel of the selected product
                        Object[] args = ReflectionHelper.args(props.getSelectedProduct());
                        Method method = ReflectionHelper.lookup(-6174551316836531314L, request);
                        Object selected;
                        try {
                            selected = method.invoke(null, args);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        // The selector lambda lets the main dialog pick the panel for the product
                        // returned by the previous reflective call.
                        Object[] args1 = ReflectionHelper.args((Function<Fields, ProductPanel>) product -> dialog.selectProduct(product,
                                0x6c8be74ed36aL ^ 0x187029667a2cL));
                        Method method1 = ReflectionHelper.lookup(-6174495349093511277L, request);
                        Object panel;
                        try {
                            panel = method1.invoke(selected, args1);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                        Object[] args2 = ReflectionHelper.args((Consumer<ProductPanel>) productPanel -> productPanel.apply(result,
                                0x6867085ffdaL ^ 0x349aad7df428L));
                        Method method2 = ReflectionHelper.lookup(-6176614120208227049L, request);
                        try {
                            method2.invoke(panel, args2);
                        } catch (InvocationTargetException e) {
                            throw e.getTargetException();
                        }
                    }
                    dialog.open(devInfo, signature, dialogKey);
                    return;
                }

                Fields fields = props.getSelectedProduct();
                // The upgrade dialog appears only when no activation is needed and
                // UpgradeDialog.shouldShow agrees for the selected product.
                if (!needsActivation(version, props) && UpgradeDialog.shouldShow(publicKey, fields)) {
                    new UpgradeDialog(dependencies, props.getProductName(fields)).show();
                }

                dialog.open(devInfo, signature, dialogKey);
            } finally {
                LicenseUsageCollector.getInstance().finishSession();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * True only while StartupUtil.isInitialStart exists and has not completed; a null deferred
     * counts as not a first start.
     */
    private static boolean isFirstStart() {
        CompletableDeferred startupInitialized = StartupUtil.isInitialStart;
        if (startupInitialized != null && !startupInitialized.isCompleted()) {
            return true;
        }
        return false;
    }

    /**
     * Builds its answer by passing the selected product through a chain of reflectively invoked
     * methods, each given one lambda in turn: get the plugin info, get its license, negate
     * isValid. A final call with false supplies the Boolean that is returned.
     */
    private static boolean needsActivation(long request, LicenseContext props) {
        try {
            Object[] args = ReflectionHelper.args(props.getSelectedProduct());
            Method method = ReflectionHelper.lookup(-483703771784048504L, request);
            Object selected;
            try {
                selected = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] args1 = ReflectionHelper.args((Function<Fields, PluginInfo>) fields -> props.getPluginInfo(fields));
            Method method1 = ReflectionHelper.lookup(-483619637654152043L, request);
            Object info;
            try {
                info = method1.invoke(selected, args1);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] args2 = ReflectionHelper.args((Function<PluginInfo, LicenseValue>) pluginInfo -> pluginInfo.getLicense());
            Method method2 = ReflectionHelper.lookup(-483619637654152043L, request);
            Object license;
            try {
                license = method2.invoke(info, args2);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] args3 = ReflectionHelper.args((Function<LicenseValue, Boolean>) licenseValue -> !licenseValue.isValid());
            Method method3 = ReflectionHelper.lookup(-483619637654152043L, request);
            Object invalid;
            try {
                invalid = method3.invoke(license, args3);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] args4 = ReflectionHelper.args(Boolean.valueOf(false));
            Method method4 = ReflectionHelper.lookup(-482760828434529770L, request);
            Object result;
            try {
                result = method4.invoke(invalid, args4);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            return (Boolean) result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Packs the dialog, then widens it to at least 670 pixels while keeping the packed height; a
     * packed size of 500x300 becomes 670x300, and 800x300 stays as it is.
     */
    private static LicenseDialog createLicenseDialog(LicenseContext props) {
        LicenseDialog result = new LicenseDialog(props);
        result.pack();
        Dimension size = result.getSize();
        result.setSize(Math.max(size.width, 670), size.height);
        result.setModal(true);
        result.setResizable(false);
        return result;
    }

    /**
     * Rebuilds one long from three parts and reports whether the product's type code equals either
     * of two decoded strings.
     */
    public static boolean matchesLicenseType(char devInfo, short signature, int keyPart, Fields type) {
        // devInfo fills the top 16 bits, signature the next 16 and keyPart the low 32; for
        // example, (1, 2, 3) gives 0x0001000200000003, and only its low 32 bits are later passed
        // to decode as the key.
        long version = (long)devInfo << 48 | (long)signature << 48 >>> 16 | (long)keyPart << 32 >>> 32;
        String fieldsType = type.getCode();
        if (decode(-1482008490 - 20544, -1482008490 - 5284, (int) version).equals(fieldsType)) {
            return true;
        }
        if (decode(-1482008490 - 20543, 1482008490 + 485, (int) version).equals(fieldsType)) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any Frame, and not merely a dialog, among the application's windows is
     * visible.
     */
    public static boolean hasVisibleFrame() {
        Window[] windows = Window.getWindows();
        for (Window object : windows) {
            if (object instanceof Frame && object.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the request into char, short and int parts for the MainDialog constructor, then gives
     * the dialog a bundle title and a size of at least 800x540, scaled for the screen.
     */
    @NotNull
    private static MainDialog createMainDialog(long request, LicenseContext props) {
        long key = request ^ 0x6184d431236fL;
        char version = (char)((int)(key >>> 48));
        short pluginInfo = (short)((int)(key << 16 >>> 48));
        int keyLow = (int)(key << 32 >>> 32);
        MainDialog dialog = new MainDialog(version, pluginInfo, props, keyLow);
        dialog.setModal(true);
        dialog.setTitle(MessageBundle.message(decode(1378332120 + (char) -28418, -1378332120 + -(char) -14828, (int) request)));
        dialog.pack();
        Dimension size = dialog.getPreferredSize();
        size.width = Math.max(JBUI.scale(800), size.width);
        size.height = Math.max(JBUI.scale(540), size.height);
        dialog.setSize(size.width, size.height);
        // JBDimension scales like JBUI.scale, so the user cannot shrink the window below the same
        // floor that was applied to the initial size.
        dialog.getWindow().setMinimumSize(new JBDimension(800, 540));
        return dialog;
    }

    /**
     * Maps the selected product's state to a LicenseKind; a missing product, plugin info or
     * license gives None.
     */
    private static LicenseKind getLicenseType(LicenseContext props) {
        Fields fields = props.getSelectedProduct();
        if (fields == null) {
            return LicenseKind.None;
        }

        PluginInfo info = props.getPluginInfo(fields);
        if (info == null) {
            return LicenseKind.None;
        }

        // Trial is checked before the license is read, so a trial reports Trial even when a
        // license object is present.
        if (info.isTrial()) {
            return LicenseKind.Trial;
        }

        LicenseValue license = info.getLicense();
        if (license == null) {
            return LicenseKind.None;
        }

        // Student is tested before OpenSource, so a license for which both are true reports
        // Student; any other non-null license counts as Pro.
        if (license.isStudent()) {
            return LicenseKind.Student;
        }

        if (license.isOpenSource()) {
            return LicenseKind.OpenSource;
        }

        return LicenseKind.Pro;
    }

    /**
     * Rebuilds the key from its three parts in the same layout used by matchesLicenseType,
     * resolves a product name reflectively and formats it into a bundle message.
     */
    @Nls
    @NotNull
    private static String getProductVersionLabel(final LicenseContext props, char signature, short license, int keyPart) {
        try {
            long key = (long)signature << 48 | (long)license << 48 >>> 16 | (long)keyPart << 32 >>> 32;
            Object[] args = ReflectionHelper.args(props.getSelectedProduct());
            Method method = ReflectionHelper.lookup(392926593650027698L, key);
            Object selected;
            try {
                selected = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] args1 = ReflectionHelper.args((Function<Fields, String>) fields -> props.getProductName(fields));
            Method method1 = ReflectionHelper.lookup(392846556914737327L, key);
            Object productName;
            try {
                productName = method1.invoke(selected, args1);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Falls back to the IDE version name when no product name is available
            Object[] args2 = ReflectionHelper.args((Supplier<String>) () -> ApplicationInfoImpl.getShadowInstance().getVersionName());
            Method method2 = ReflectionHelper.lookup(384094014913144152L, key);
            Object resolved;
            try {
                resolved = method2.invoke(productName, args2);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            String name = (String) resolved;

            // A blank or all-whitespace name gives a fixed bundle message instead of the formatted
            // label.
            if (StringUtil.isEmptyOrSpaces(name)) {
                return MessageBundle.message(decode(-1046069670 - -(char) -20501, -1046069670 - -19675, (int) key), new Object[0]);
            }

            // Names longer than 25 characters are cut to 24 plus a decoded suffix, so a
            // 30-character name keeps 24 of its characters; a name of exactly 25 characters is
            // left as it is.
            if (name.length() > 25) {
                name = name.substring(0, 24)
                        + decode(-1046069670 - -(char) -20504, -1046069670 - -(char) -25678, (int) key);
            }

            return MessageBundle.message(decode(-1046069670 - -(char) -20503, 1046069670 - 18312, (int) key), name);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Shows a two-button message anchored to the component and returns true only when the user
     * picks the OK button.
     */
    private static boolean askConfirmation(long request, Component anchor) {
        String fullProductName = ApplicationNamesInfo.getInstance().getFullProductName();
        String message = MessageBundle.message(decode(-1772066400 - -4760, 1772066400 + 23499, (int) request));
        String title = MessageBundle.message(decode(-1772066400 - -4761, -1772066400 - 12058, (int) request), fullProductName);
        String ok = MessageBundle.message(decode(-1772066400 - -4758, -1772066400 - 11625, (int) request));
        String cancel = MessageBundle.message(decode(-1772066400 - -4759, 1772066400 + 26042, (int) request));
        // Cancel is listed first; the builder returns the text of the chosen button, so closing
        // the dialog, or choosing cancel, makes equals return false.
        return ok.equals(new MessageDialogBuilder.Message(title, message).buttons(new String[]{cancel, ok}).show(null, anchor));
    }

    /**
     * Reports whether the plugin is enabled, whether a product is selected and whether the entries
     * collection is non-empty, using a signature derived from info.
     */
    static void reportLicenseState(long info, LicenseContext s) {
        try {
            long sig = info ^ 0x5fdf7808df77L;
            boolean enabled = s.getSettings().isEnabled();
            boolean hasProduct = s.getSelectedProduct() != null;
            Collection entries = s.getEntries();
            Object[] args = ReflectionHelper.noArgs();
            Method method = ReflectionHelper.lookup(-8522601754452388420L, info);
            boolean empty;
            try {
                empty = (Boolean) method.invoke(entries, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The reflective call yields emptiness, so it is negated to get the hasEntries flag
            // that is reported.
            boolean hasEntries = !empty;
            LicenseUsageCollector analytics = LicenseUsageCollector.getInstance();
            analytics.reportState(sig, enabled, hasProduct, hasEntries);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Splits the derived key into char, short and int parts and sends them to the collector
     * together with the enabled flag and the license kind from getLicenseType.
     */
    static void reportStatus(long request, LicenseContext s) {
        long key = request ^ 0x5bc462bac9a3L;
        char keyHigh = (char)((int)(key >>> 48));
        short dateDetails = (short)((int)(key << 16 >>> 48));
        int keyLow = (int)(key << 32 >>> 32);
        boolean enabled = s.getSettings().isEnabled();
        LicenseUsageCollector analytics = LicenseUsageCollector.getInstance();
        analytics.reportLicense(keyHigh, enabled, dateDetails, getLicenseType(s), keyLow);
    }

    // Decodes the string at the given slot once and caches it
    private static String decode(int id, int salt, int key) {
        // The slot comes from the low 16 bits of id, key and a constant XORed together; it must
        // land below 14, the size of both arrays.
        int index = (id ^ key ^ 0xffffeb66) & 0xffff;
        if (decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            // The low byte of the first stored character picks the table offset, which keys both
            // halves of the string.
            int offset = DECODE_OFFSETS[chars[0] & 0xff];
            int mixed = salt ^ key;
            // Characters at even positions use the low byte of salt ^ key and those at odd
            // positions use its second byte, each minus the offset and wrapped into 0..255; for
            // example, a low byte of 52 with an offset of 60 gives -8, which becomes 248.
            int evenKey = (mixed & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((mixed & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // After each character is decoded, its key is rotated right by 3 within 8 bits
                    // and XORed with the decoded character; for example, a key of 1 rotates to 32
                    // before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape; declaring a RuntimeException return
        // type lets callers write throw sneakyThrow(e) so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
