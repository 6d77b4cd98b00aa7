/*
 * Shows modal error and confirmation dialogs for the activation callback interface, builds the
 * text lines that describe a license, and opens plugin or product pages in the browser. Dialog
 * titles, messages and button labels are looked up through Messages2.message with keys produced by
 * decrypt, which decodes an entry of a static string table on first use and caches it. Most dialog
 * methods run their UI through EdtInvocationManager.invokeAndWaitIfNeeded and hand the chosen
 * button index back through a Ref, so the caller resumes only after the dialog closes. URLs come
 * from the UrlProvider held in context, and many branches also read NotificationUtil.getFlag(),
 * whose value switches between alternative branch layouts. buildDetails reaches some list and date
 * operations through methods returned by ReflectionHelper.resolve and rethrows any failure
 * unchecked through sneakyThrow.
 */
package com.G.Q.Q.listing;

import com.vendor.core.license.License;
import com.vendor.ide.plugin.ClosedHandler;
import com.vendor.ide.plugin.Delegate;
import com.vendor.ide.plugin.Messages2;
import com.vendor.ide.plugin.activation.ActivationException;
import com.vendor.ide.plugin.activation.DateQuery;
import com.vendor.ide.plugin.activation.Entitlement;
import com.vendor.ide.plugin.activation.FlagQuery;
import com.G.Q.Q.activation.RecordFilter;
import com.G.Q.Q.activation.ReflectionHelper;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.nls.NlsMessages;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ui.EdtInvocationManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * Implements ClosedHandler; all instance state is the single context field, and every other shared
 * state is the pair of static string tables, so one instance can serve any number of plugins
 * passed in as Delegate arguments.
 */
public class ErrorDialogs implements ClosedHandler {

    /**
     * Supplies the plugin and product URLs used by confirmBrowse, confirmOpen, showBrowseDialog
     * and resolveUrl; it is protected so subclasses can read or replace it, and getContext hands
     * it out as is.
     */
    protected UrlProvider context;

    // Encoded string table and the cache of its decoded entries
    private static final String[] ENCRYPTED;
    /**
     * A null slot means the entry at that index has not been decoded yet; decrypt fills each slot
     * on demand with no synchronization, and the array has the same length as ENCRYPTED so any
     * valid table index is valid here too.
     */
    private static final String[] DECRYPTED;

    static {
        // Builds ENCRYPTED by walking a data string in length-prefixed chunks, XOR-ing each
        // chunk's chars with a per-position key and interning the result; after the first data
        // string is used up the loop switches once to a second one with its own first chunk length
        // and key, and stops when that one ends.
        String[] strings = new String[34];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '<';
        // Starts at -1 because the loop increments position before each read, so the first chunk
        // begins at index 0 and each later chunk begins one past its length prefix.
        int position = -1;
        int chunkKey = 72;
        boolean secondPart = false;
        while (true) {
            position++;
            // A chunk of length n starting at p spans p up to p + n, so the char at p + n is the
            // next chunk's length and the next chunk starts at p + n + 1 after the increment
            // above.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by index modulo 7, so chars 0, 7 and 14 of
                // a chunk share a mask; the key actually applied is chunkKey ^ mask, and since XOR
                // with the same key twice restores a char, this one loop serves for both
                // directions.
                switch (index % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
                index++;
            } while (index < chars.length);
            // count rises once per chunk across both data strings, so together they must yield no
            // more than the 34 slots allocated above, or this store runs past the array.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the char at the current position is read as the next chunk's
            // length and the loop repeats without touching the pass settings.
            if (position < dataLength) {
                // each following chunk is prefixed with its length
                chunkLength = data.charAt(position);
                continue;
            }
            // secondPart limits the loop to exactly two passes: the first time data runs out the
            // settings are reset below, the second time the loop ends.
            if (secondPart) {
                break;
            }
            // Resets the walk for the second data string: a new initial chunk length and chunk
            // key, and position back to -1 so the first chunk again starts at index 0.
            data = "";
            dataLength = "".length();
            chunkLength = '\u001c';
            position = -1;
            chunkKey = 31;
            secondPart = true;
        }
        ENCRYPTED = strings;
        // Left all null here; decrypt fills individual slots lazily, so no entry is decoded until
        // some dialog first asks for it.
        DECRYPTED = new String[34];
    }

    /**
     * Stores the provider with no check; a null context fails only later, when a dialog or
     * resolveUrl needs a URL.
     */
    public ErrorDialogs(UrlProvider context) {
        this.context = context;
    }

    @Override
    public void showError(final Delegate plugin) {
        // invokeAndWaitIfNeeded runs the runnable at once when already on the event dispatch
        // thread and otherwise blocks until it has run there, so the method returns only after the
        // dialog is closed.
        EdtInvocationManager.invokeAndWaitIfNeeded(new Runnable() {
            public void run() {
                // Each method has its own seed, narrowed with (int) to its low 32 bits and passed
                // to decrypt as the salt; the index and key expressions at that method's call
                // sites are built for that salt, so a literal copied into another method will not
                // select the same entry.
                long seed = 56615824887357L;
                String title;
                String message;
                // The first decrypt argument selects the table entry and the second feeds that
                // entry's key; the (char) casts map negative literals into 0..65535 before the
                // sum, for example (char) -30568 is 65536 - 30568 = 34968.
                message = Messages2.message(
                        decrypt(-433972770 + -(char) -30568, 433972770 + (char) -30948, (int) seed));
                title = Messages2.message(
                        decrypt(-433972770 + -(char) -30569, 433972770 + 15556, (int) seed));
                // Uses the Swing root frame as parent, so the dialog does not depend on any
                // particular project window being open.
                Messages.showMessageDialog(JOptionPane.getRootFrame(), message, title,
                        Messages.getErrorIcon());
            }
        });
    }

    @Override
    public void showErrorWithCause(final Delegate plugin, final ActivationException e) {
        // Same dispatch as showError; the exception is captured as a final parameter so the
        // runnable can read it on the event thread.
        EdtInvocationManager.invokeAndWaitIfNeeded(new Runnable() {
            public void run() {
                long seed = 111102419427053L;
                String title;
                String message;
                String cause;
                // The cause text is computed first because the message key below takes it as its
                // format argument.
                cause = extractCauseMessage(e);
                message = Messages2.message(
                        decrypt(205386690 + 19942, 205386690 + 27661, (int) seed), cause);
                title = Messages2.message(
                        decrypt(205386690 + 19943, 205386690 + 23165, (int) seed));
                Messages.showMessageDialog(JOptionPane.getRootFrame(),
                        message,
                        title,
                        Messages.getErrorIcon());
            }
        });
    }

    @Override
    public List<String> buildDetails(final Delegate plugin, final License license) {
        // Any Throwable thrown inside, including exceptions unwrapped from reflective calls,
        // reaches the catch at the end and is rethrown unchecked, so callers see the original
        // exception type.
        try {
            long seed = 120451970938823L;
            // Read once, so every branch of this call sees the same flag value even if it changes
            // meanwhile.
            int flag = NotificationUtil.getFlag();
            final List<String> details;
            details = new ArrayList<String>();
            // With the flag at zero and a license that is not an Entitlement, this block builds
            // one summary string and returns early; every other case falls through to the
            // Entitlement path below.
            if (flag == 0 && !(license instanceof Entitlement)) {
                StringBuilder builder = new StringBuilder();
                // With a license date, the formatted date is wrapped in a date message and, for
                // trial or subscription licenses, wrapped again in a further message; with no date
                // only a perpetual license adds text, so a dateless non-perpetual license leaves
                // the builder empty.
                Date purchaseDate = license.getLicenseDate();
                if (purchaseDate != null) {
                    String dateText = Messages2.message(decrypt(-386918640 - -(char) -28273,
                            -386918640 - -(char) -28567, (int) seed), formatDate(purchaseDate));
                    if (license.isTrial()) {
                        builder.append(Messages2.message(decrypt(-386918640 - -(char) -28280,
                                386918640 - (char) -8396, (int) seed), dateText));
                    } else if (license.isSubscription()) {
                        builder.append(Messages2.message(decrypt(-386918640 - -(char) -28279,
                                -386918640 - -(char) -22696, (int) seed), dateText));
                    } else {
                        builder.append(dateText);
                    }
                } else if (license.isPerpetual()) {
                    builder.append(Messages2.message(decrypt(-386918640 - -(char) -28278,
                            386918640 - (char) -32307, (int) seed)));
                }
                String name = license.getName();
                // The separator from decrypt goes in only when date text already exists, so a
                // license with a date yields date, separator, name, while one without yields just
                // the name.
                if (name != null && name.length() > 0) {
                    boolean hasText = builder.length() > 0;
                    if (hasText) {
                        builder.append(decrypt(-386918640 - -(char) -28277,
                                -386918640 - -(char) -18149, (int) seed));
                    }
                    builder.append(name);
                    if (hasText && !name.endsWith("")) {
                        builder.append("");
                    }
                }
                // The packed argument array is handed to Method.invoke; a null receiver means the
                // resolved method is called as a static method.
                Object[] os = ReflectionHelper.pack(builder.toString());
                Method method = ReflectionHelper.resolve(-5218690290440852488L, seed);
                try {
                    // The result is cast to a raw List and returned directly, so on this path the
                    // details list is never used.
                    return (List) method.invoke(null, os);
                } catch (InvocationTargetException ex) {
                    // Unwraps the reflection wrapper so the caller sees the exception the target
                    // method threw, not InvocationTargetException.
                    throw ex.getTargetException();
                }
            }
            // Reached with the flag nonzero or with an Entitlement; a license of any other type
            // here throws ClassCastException, which the outer catch passes on.
            Entitlement entitlement = (Entitlement) license;
            RecordFilter condition = entitlement.getFilter();
            // Boolean.TRUE.equals counts a null or non-Boolean result from the filter as disabled
            // instead of failing on unboxing.
            boolean enabled = Boolean.TRUE.equals(
                    condition.evaluate(new FlagQuery(entitlement.getProductCode(), entitlement.getVersion())));
            if (flag == 0 && enabled) {
                // Only with the flag at zero and the feature enabled does a first message line go
                // into details; the resolved method is invoked on the details list, and the same
                // id is used again below to add the date and name lines.
                Object[] os = ReflectionHelper.pack(Messages2.message(decrypt(-386918640 - -(char) -28276,
                        386918640 - (char) -25671, (int) seed)));
                Method method = ReflectionHelper.resolve(-5194393501960310298L, seed);
                try {
                    ((Boolean) method.invoke(details, os)).booleanValue();
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            }
            Date purchaseDate = license.getLicenseDate();
            // A null expiry date from the filter skips the date line entirely; with the flag at
            // zero a missing license date skips it too.
            Date licenseExpiryDate = (Date) condition.evaluate(new DateQuery(entitlement.getProductCode()));
            if ((licenseExpiryDate != null) && (flag != 0 || purchaseDate != null)) {
                Date now = new Date();
                Object[] os = ReflectionHelper.pack(licenseExpiryDate);
                // The resolved method is called on the current time with the expiry date as
                // argument, and its Boolean result picks which of two messages is shown.
                Method method = ReflectionHelper.resolve(-5223948014163603922L, seed);
                boolean matches;
                try {
                    matches = (Boolean) method.invoke(now, os);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
                String line;
                // When it holds, the line formats the license date; otherwise it formats the
                // expiry date, both through NlsMessages.formatDateLong and so in the IDE's locale
                // rather than the fixed English of formatDate.
                if (matches) {
                    line = Messages2.message(decrypt(-386918640 - -(char) -28275, 386918640 - 28555, (int) seed),
                            NlsMessages.formatDateLong(purchaseDate));
                } else {
                    line = Messages2.message(decrypt(-386918640 - -(char) -28274,
                            386918640 - (char) -26903, (int) seed), NlsMessages.formatDateLong(licenseExpiryDate));
                }
                Object[] lineArgs = ReflectionHelper.pack(line);
                Method addMethod = ReflectionHelper.resolve(-5194393501960310298L, seed);
                try {
                    addMethod.invoke(details, lineArgs);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            }

            String name = license.getName();
            // StringUtil.isEmpty treats both null and an empty name as absent, so no name line is
            // added for either.
            if (!StringUtil.isEmpty(name)) {
                String line;
                if (flag == 0 && name.endsWith("")) {
                    line = name;
                } else {
                    line = name + "";
                }
                Object[] os = ReflectionHelper.pack(line);
                Method method = ReflectionHelper.resolve(-5194393501960310298L, seed);
                try {
                    method.invoke(details, os);
                } catch (InvocationTargetException ex) {
                    throw ex.getTargetException();
                }
            }
            // The finished details list is passed as the single argument to another static method
            // resolved by id, and that method's List result is what the caller receives.
            Object[] os = ReflectionHelper.pack(details);
            Method method = ReflectionHelper.resolve(-5189251250539703177L, seed);
            try {
                return (List) method.invoke(null, os);
            } catch (InvocationTargetException ex) {
                throw ex.getTargetException();
            }
        } catch (Throwable thrown) {
            // sneakyThrow is declared to return RuntimeException only so this can be written as a
            // throw statement; it always throws the given Throwable itself and never returns.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean confirmBrowse(final Delegate plugin, final boolean purchaseProduct, final boolean detailButton) {
        // Read on the calling thread and used after the dialog to decide on browsing and on the
        // result, while the runnable reads its own copy on the event thread.
        int flag = NotificationUtil.getFlag();
        // The runnable cannot assign a local of the enclosing method, so the chosen button index
        // travels out through this final Ref; invokeAndWaitIfNeeded ensures it is set before it is
        // read below.
        final Ref<Integer> result = new Ref<Integer>();

        EdtInvocationManager.invokeAndWaitIfNeeded(new Runnable() {
            public void run() {
                long seed = 114450390660863L;
                int innerFlag = NotificationUtil.getFlag();
                // With purchaseProduct set the plugin's name is used, otherwise the IDE's full
                // product name.
                String productName = resolveProductName(plugin, purchaseProduct);

                String title;
                // Four titles are possible: with the flag at zero, purchaseProduct picks between
                // the first two by detailButton, and otherwise detailButton picks between the last
                // two; with the flag nonzero, purchaseProduct alone picks between the last two, so
                // innerFlag 0, purchaseProduct false, detailButton true gives the third title.
                if (innerFlag == 0 && purchaseProduct) {
                    if (detailButton) {
                        title = Messages2.message(decrypt(-1897893600 - -(char) -18282,
                                1897893600 - (char) -21142, (int) seed), productName);
                    } else {
                        title = Messages2.message(decrypt(-1897893600 - -(char) -18281,
                                1897893600 - (char) -24661, (int) seed), productName);
                    }
                } else if (innerFlag != 0 ? purchaseProduct : detailButton) {
                    title = Messages2.message(decrypt(-1897893600 - -(char) -18288,
                            -1897893600 - -(char) -9459, (int) seed), productName);
                } else {
                    title = Messages2.message(decrypt(-1897893600 - -(char) -18287,
                            1897893600 - (char) -23066, (int) seed), productName);
                }
                String message;
                // Unlike the title, the message depends only on detailButton.
                if (detailButton) {
                    message = Messages2.message(decrypt(-1897893600 - -(char) -18273,
                            -1897893600 - -(char) -21626, (int) seed), productName);
                } else {
                    message = Messages2.message(decrypt(-1897893600 - -(char) -18280,
                            -1897893600 - -(char) -27921, (int) seed), productName);
                }

                // Two buttons, with index 0 the default; the returned index refers to this array
                // order.
                String[] options = new String[]{Messages2.message(decrypt(-1897893600 - -(char) -18279,
                        -1897762530 + -(char) -581, (int) seed)), Messages2.message(
                        decrypt(-1897893600 - -(char) -18275, 1897893600 - (char) -12395, (int) seed))};
                int userChoice = Messages.showDialog(JOptionPane.getRootFrame(),
                        message,
                        title,
                        options,
                        0,
                        Messages.getErrorIcon());
                result.set(Integer.valueOf(userChoice));
            }
        });
        int userChoice = ((Integer) result.get()).intValue();
        // With the flag at zero, button 1 opens the plugin URL when purchaseProduct is set and the
        // product URL otherwise, and the index is then flipped, so button 0 returns true without
        // browsing and button 1 returns false after browsing; with the flag nonzero nothing opens
        // and the index is used as is.
        if (flag == 0) {
            if (userChoice == 1) {
                String url;
                if (purchaseProduct) {
                    url = context.pluginUrl(plugin.getPluginId());
                } else {
                    url = context.productUrl();
                }
                BrowserUtil.browse(url);
            }
            userChoice = userChoice == 0 ? 1 : 0;
        }
        // Tests only the lowest bit of the final index, so after the steps above 1 means continue
        // and 0 means stop.
        boolean shouldContinue = (userChoice & 1) != 0;
        return shouldContinue;
    }

    @Override
    public boolean confirmOpen(final Delegate plugin, final boolean purchaseProduct, final boolean detailButton) {
        // Read before the dialog and used only for the final flip, separately from innerMode read
        // on the event thread.
        int mode = NotificationUtil.getFlag();
        final Ref<Integer> result = new Ref<Integer>();
        // Unlike confirmBrowse, the browser is opened inside this runnable on the event thread,
        // before the method returns.
        EdtInvocationManager.invokeAndWaitIfNeeded(new Runnable() {
            public void run() {
                long seed = 4172679310167L;
                int innerMode = NotificationUtil.getFlag();
                String productName = resolveProductName(plugin, purchaseProduct);

                String title;
                // Mirrors confirmBrowse's title choice with the flag test inverted: with innerMode
                // nonzero, purchaseProduct picks the first pair by detailButton and otherwise
                // detailButton picks between the last two; with innerMode zero, purchaseProduct
                // alone picks between the last two.
                if (innerMode != 0 && purchaseProduct) {
                    if (detailButton) {
                        title = Messages2.message(decrypt(-2028963600 - -(char) -1234,
                                2028963600 - (char) -13774, (int) seed), productName);
                    } else {
                        title = Messages2.message(decrypt(-2028963600 - -(char) -1233,
                                2028963600 - (char) -11149, (int) seed), productName);
                    }
                } else if (innerMode != 0 ? detailButton : purchaseProduct) {
                    title = Messages2.message(decrypt(-2028963600 - -(char) -1240,
                            -2028963600 - -(char) -26475, (int) seed), productName);
                } else {
                    title = Messages2.message(decrypt(-2028963600 - -(char) -1239,
                            2028963600 - (char) -11842, (int) seed), productName);
                }
                String message;
                if (detailButton) {
                    message = Messages2.message(decrypt(-2028963600 - -(char) -1238,
                            -2028963600 - -(char) -22211, (int) seed), productName);
                } else {
                    message = Messages2.message(decrypt(-2028963600 - -(char) -1237,
                            2028963600 - (char) -25371, (int) seed), productName);
                }
                String msg = message;
                // Three buttons, with index 0 the default, so the returned index can be 0, 1 or 2.
                String[] options = new String[]{Messages2.message(decrypt(-2028963600 - -(char) -1244,
                        2028963600 - (char) -12362, (int) seed)), Messages2.message(decrypt(
                        -2028963600 - -(char) -1243, 2028963600 - (char) -23507, (int) seed)), Messages2.message(
                        decrypt(-2028963600 - -(char) -1242, -2028963600 - -(char) -7625, (int) seed))};
                int res = Messages.showDialog(JOptionPane.getRootFrame(),
                        msg,
                        title,
                        options,
                        0,
                        Messages.getErrorIcon());
                result.set(Integer.valueOf(res));
                // With innerMode zero every result browses, choosing the plugin page for any index
                // other than 0 and the product page for 0; with innerMode nonzero only button 1
                // browses, and purchaseProduct picks the page.
                if (innerMode == 0 || res == 1) {
                    boolean pluginPage = innerMode == 0 ? res != 0 : purchaseProduct;
                    String url;
                    if (pluginPage) {
                        url = context.pluginPageUrl(plugin.getPluginId());
                    } else {
                        url = context.productPageUrl();
                    }
                    BrowserUtil.browse(url);
                }
            }
        });
        int userChoice = ((Integer) result.get()).intValue();
        // With mode nonzero, button 0 becomes 1 and any other index becomes 0, so only button 0
        // continues; with mode zero the low bit decides, so buttons 0 and 2 give false and button
        // 1 gives true.
        if (mode != 0) {
            userChoice = userChoice == 0 ? 1 : 0;
        }
        boolean shouldContinue = (userChoice & 1) != 0;
        return shouldContinue;
    }

    /**
     * Unlike the other dialog methods it does not hand the dialog to the event thread itself; it
     * shows the dialog on whatever thread calls it and always waits for the answer before
     * browsing.
     */
    @Override
    public void showBrowseDialog(final Delegate plugin, boolean purchaseProduct, boolean resume) {
        long seed = 14503572391494L;
        int mode = NotificationUtil.getFlag();
        String title;
        String productName = resolveProductName(plugin, purchaseProduct);

        // The title and the message below use the same branch layout, so each title is always
        // shown with its matching message.
        if (mode != 0 && purchaseProduct) {
            if (resume) {
                title = Messages2.message(decrypt(-532144200 - 18083, -532144200 - 32129, (int) seed),
                        productName);
            } else {
                title = Messages2.message(decrypt(-532144200 - 18084, 532144200 + 29642, (int) seed),
                        productName);
            }
        } else if (mode != 0 ? resume : purchaseProduct) {
            title = Messages2.message(decrypt(-532144200 - 18081, 532144200 + 10764, (int) seed),
                    productName);
        } else {
            title = Messages2.message(decrypt(-532144200 - 18082, 532144200 + (char) -27367, (int) seed),
                    productName);
        }

        String message;
        if (mode != 0 && purchaseProduct) {
            if (resume) {
                message = Messages2.message(decrypt(-532144200 - 18087, -532144200 - 19202, (int) seed),
                        productName);
            } else {
                message = Messages2.message(decrypt(-532144200 - 18088, 532144200 + 23058, (int) seed),
                        productName);
            }
        } else if (mode != 0 ? resume : purchaseProduct) {
            message = Messages2.message(decrypt(-532144200 - 18085, 532144200 + 13219, (int) seed),
                    productName);
        } else {
            message = Messages2.message(decrypt(-532144200 - 18086, -532144200 - 12801, (int) seed),
                    productName);
        }

        String option_1 = Messages2.message(decrypt(-532144200 - 18091, 532144200 + 9978, (int) seed));
        String option_2 = Messages2.message(decrypt(-532144200 - 18092, 532144200 + (char) -27443, (int) seed));
        String[] options = new String[]{option_1, option_2};
        int res = Messages.showDialog(JOptionPane.getRootFrame(),
                message,
                title,
                options,
                0,
                Messages.getErrorIcon());

        // With mode nonzero, any button other than 0 returns without browsing, and button 0 is
        // replaced by purchaseProduct, so it opens the plugin URL for a purchase and the product
        // URL otherwise.
        if (mode != 0) {
            if (res != 0) {
                return;
            }
            res = purchaseProduct ? 1 : 0;
        }
        String url;
        // With mode zero the button index decides directly: 0 opens the product URL, any other
        // index the plugin URL.
        if (res != 0) {
            url = context.pluginUrl(plugin.getPluginId());
        } else {
            url = context.productUrl();
        }
        BrowserUtil.browse(url);
    }

    private static String formatDate(Date date) {
        // Style 1 is DateFormat.LONG, and the locale is fixed to English whatever the IDE's
        // language; a new formatter per call avoids sharing a DateFormat, which is not
        // thread-safe.
        return DateFormat.getDateInstance(1, Locale.ENGLISH).format(date);
    }

    @Override
    public String resolveUrl(Delegate plugin, boolean purchaseLink) {
        // Makes the same plugin-or-product choice as the dialogs, without showing anything or
        // opening a browser.
        String result;
        if (purchaseLink) {
            result = context.pluginUrl(plugin.getPluginId());
        } else {
            result = context.productUrl();
        }
        return result;
    }

    @Override
    public UrlProvider getContext() {
        return this.context;
    }

    private static String resolveProductName(Delegate plugin, boolean relevantLicense) {
        // With relevantLicense the plugin's name is used, otherwise the IDE's full product name;
        // with the flag nonzero a null name falls back to the plugin's name, which can itself be
        // null.
        int mode = NotificationUtil.getFlag();
        String productName;
        if (relevantLicense) {
            productName = plugin.getPluginName();
        } else {
            productName = ApplicationNamesInfo.getInstance().getFullProductName();
        }

        if (mode != 0 && productName == null) {
            productName = plugin.getPluginName();
        }
        return productName;
    }

    private String extractCauseMessage(ActivationException e) {
        // With the flag at zero, a present cause supplies its own message and a missing cause
        // falls back to the ActivationException's message; either message may be null.
        int flag = NotificationUtil.getFlag();
        Throwable source = e.getCause();
        String cause;
        if (flag != 0 || source != null) {
            cause = source.getMessage();
        } else {
            cause = e.getMessage();
        }
        return cause;
    }

    // Decodes an entry of the string table on first use and caches it
    private static String decrypt(int indexPart, int keyPart, int salt) {
        // XORs the index part with the salt and a constant and keeps the low 16 bits, giving
        // 0..65535; call sites must produce a value inside the 34-entry table or the array access
        // below throws.
        int i = (indexPart ^ salt ^ 0x1f5b) & 65535;
        // Decodes only on first use; later calls with the same index return the cached interned
        // string without looking at keyPart again.
        if (DECRYPTED[i] == null) {
            char[] chars = ENCRYPTED[i].toCharArray();
            int value = 0;
            // The low byte of the entry's first char selects one value from a 256-entry table,
            // with the default covering 255; that value is subtracted from both key bytes below.
            switch (chars[0] & 255) {
                case 0:
                    value = 151;
                    break;

                case 1:
                    value = 139;
                    break;

                case 2:
                    value = 28;
                    break;

                case 3:
                    value = 127;
                    break;

                case 4:
                    value = 0;
                    break;

                case 5:
                    value = 33;
                    break;

                case 6:
                    value = 230;
                    break;

                case 7:
                    value = 68;
                    break;

                case 8:
                    value = 238;
                    break;

                case 9:
                    value = 24;
                    break;

                case 10:
                    value = 96;
                    break;

                case 11:
                    value = 20;
                    break;

                case 12:
                    value = 194;
                    break;

                case 13:
                    value = 117;
                    break;

                case 14:
                    value = 43;
                    break;

                case 15:
                    value = 232;
                    break;

                case 16:
                    value = 8;
                    break;

                case 17:
                    value = 234;
                    break;

                case 18:
                    value = 39;
                    break;

                case 19:
                    value = 192;
                    break;

                case 20:
                    value = 102;
                    break;

                case 21:
                    value = 120;
                    break;

                case 22:
                    value = 208;
                    break;

                case 23:
                    value = 190;
                    break;

                case 24:
                    value = 171;
                    break;

                case 25:
                    value = 86;
                    break;

                case 26:
                    value = 160;
                    break;

                case 27:
                    value = 158;
                    break;

                case 28:
                    value = 74;
                    break;

                case 29:
                    value = 132;
                    break;

                case 30:
                    value = 22;
                    break;

                case 31:
                    value = 61;
                    break;

                case 32:
                    value = 46;
                    break;

                case 33:
                    value = 206;
                    break;

                case 34:
                    value = 57;
                    break;

                case 35:
                    value = 174;
                    break;

                case 36:
                    value = 239;
                    break;

                case 37:
                    value = 169;
                    break;

                case 38:
                    value = 201;
                    break;

                case 39:
                    value = 165;
                    break;

                case 40:
                    value = 95;
                    break;

                case 41:
                    value = 166;
                    break;

                case 42:
                    value = 213;
                    break;

                case 43:
                    value = 244;
                    break;

                case 44:
                    value = 191;
                    break;

                case 45:
                    value = 37;
                    break;

                case 46:
                    value = 77;
                    break;

                case 47:
                    value = 90;
                    break;

                case 48:
                    value = 103;
                    break;

                case 49:
                    value = 101;
                    break;

                case 50:
                    value = 114;
                    break;

                case 51:
                    value = 173;
                    break;

                case 52:
                    value = 25;
                    break;

                case 53:
                    value = 184;
                    break;

                case 54:
                    value = 99;
                    break;

                case 55:
                    value = 17;
                    break;

                case 56:
                    value = 155;
                    break;

                case 57:
                    value = 170;
                    break;

                case 58:
                    value = 204;
                    break;

                case 59:
                    value = 202;
                    break;

                case 60:
                    value = 51;
                    break;

                case 61:
                    value = 148;
                    break;

                case 62:
                    value = 41;
                    break;

                case 63:
                    value = 26;
                    break;

                case 64:
                    value = 55;
                    break;

                case 65:
                    value = 207;
                    break;

                case 66:
                    value = 125;
                    break;

                case 67:
                    value = 254;
                    break;

                case 68:
                    value = 63;
                    break;

                case 69:
                    value = 112;
                    break;

                case 70:
                    value = 64;
                    break;

                case 71:
                    value = 227;
                    break;

                case 72:
                    value = 218;
                    break;

                case 73:
                    value = 198;
                    break;

                case 74:
                    value = 3;
                    break;

                case 75:
                    value = 73;
                    break;

                case 76:
                    value = 50;
                    break;

                case 77:
                    value = 49;
                    break;

                case 78:
                    value = 121;
                    break;

                case 79:
                    value = 45;
                    break;

                case 80:
                    value = 70;
                    break;

                case 81:
                    value = 240;
                    break;

                case 82:
                    value = 111;
                    break;

                case 83:
                    value = 145;
                    break;

                case 84:
                    value = 188;
                    break;

                case 85:
                    value = 34;
                    break;

                case 86:
                    value = 32;
                    break;

                case 87:
                    value = 182;
                    break;

                case 88:
                    value = 75;
                    break;

                case 89:
                    value = 123;
                    break;

                case 90:
                    value = 10;
                    break;

                case 91:
                    value = 253;
                    break;

                case 92:
                    value = 247;
                    break;

                case 93:
                    value = 116;
                    break;

                case 94:
                    value = 98;
                    break;

                case 95:
                    value = 16;
                    break;

                case 96:
                    value = 163;
                    break;

                case 97:
                    value = 19;
                    break;

                case 98:
                    value = 12;
                    break;

                case 99:
                    value = 113;
                    break;

                case 100:
                    value = 183;
                    break;

                case 101:
                    value = 231;
                    break;

                case 102:
                    value = 141;
                    break;

                case 103:
                    value = 157;
                    break;

                case 104:
                    value = 87;
                    break;

                case 105:
                    value = 14;
                    break;

                case 106:
                    value = 94;
                    break;

                case 107:
                    value = 178;
                    break;

                case 108:
                    value = 38;
                    break;

                case 109:
                    value = 180;
                    break;

                case 110:
                    value = 176;
                    break;

                case 111:
                    value = 200;
                    break;

                case 112:
                    value = 138;
                    break;

                case 113:
                    value = 130;
                    break;

                case 114:
                    value = 76;
                    break;

                case 115:
                    value = 250;
                    break;

                case 116:
                    value = 69;
                    break;

                case 117:
                    value = 35;
                    break;

                case 118:
                    value = 92;
                    break;

                case 119:
                    value = 135;
                    break;

                case 120:
                    value = 30;
                    break;

                case 121:
                    value = 197;
                    break;

                case 122:
                    value = 205;
                    break;

                case 123:
                    value = 168;
                    break;

                case 124:
                    value = 6;
                    break;

                case 125:
                    value = 243;
                    break;

                case 126:
                    value = 122;
                    break;

                case 127:
                    value = 222;
                    break;

                case 128:
                    value = 211;
                    break;

                case 129:
                    value = 248;
                    break;

                case 130:
                    value = 115;
                    break;

                case 131:
                    value = 4;
                    break;

                case 132:
                    value = 52;
                    break;

                case 133:
                    value = 80;
                    break;

                case 134:
                    value = 104;
                    break;

                case 135:
                    value = 153;
                    break;

                case 136:
                    value = 18;
                    break;

                case 137:
                    value = 129;
                    break;

                case 138:
                    value = 196;
                    break;

                case 139:
                    value = 65;
                    break;

                case 140:
                    value = 241;
                    break;

                case 141:
                    value = 66;
                    break;

                case 142:
                    value = 13;
                    break;

                case 143:
                    value = 167;
                    break;

                case 144:
                    value = 89;
                    break;

                case 145:
                    value = 215;
                    break;

                case 146:
                    value = 56;
                    break;

                case 147:
                    value = 219;
                    break;

                case 148:
                    value = 137;
                    break;

                case 149:
                    value = 126;
                    break;

                case 150:
                    value = 47;
                    break;

                case 151:
                    value = 108;
                    break;

                case 152:
                    value = 60;
                    break;

                case 153:
                    value = 185;
                    break;

                case 154:
                    value = 36;
                    break;

                case 155:
                    value = 186;
                    break;

                case 156:
                    value = 119;
                    break;

                case 157:
                    value = 181;
                    break;

                case 158:
                    value = 79;
                    break;

                case 159:
                    value = 136;
                    break;

                case 160:
                    value = 212;
                    break;

                case 161:
                    value = 42;
                    break;

                case 162:
                    value = 224;
                    break;

                case 163:
                    value = 154;
                    break;

                case 164:
                    value = 2;
                    break;

                case 165:
                    value = 59;
                    break;

                case 166:
                    value = 124;
                    break;

                case 167:
                    value = 118;
                    break;

                case 168:
                    value = 142;
                    break;

                case 169:
                    value = 109;
                    break;

                case 170:
                    value = 179;
                    break;

                case 171:
                    value = 249;
                    break;

                case 172:
                    value = 214;
                    break;

                case 173:
                    value = 128;
                    break;

                case 174:
                    value = 72;
                    break;

                case 175:
                    value = 210;
                    break;

                case 176:
                    value = 143;
                    break;

                case 177:
                    value = 245;
                    break;

                case 178:
                    value = 235;
                    break;

                case 179:
                    value = 62;
                    break;

                case 180:
                    value = 195;
                    break;

                case 181:
                    value = 216;
                    break;

                case 182:
                    value = 156;
                    break;

                case 183:
                    value = 7;
                    break;

                case 184:
                    value = 140;
                    break;

                case 185:
                    value = 85;
                    break;

                case 186:
                    value = 67;
                    break;

                case 187:
                    value = 223;
                    break;

                case 188:
                    value = 221;
                    break;

                case 189:
                    value = 187;
                    break;

                case 190:
                    value = 144;
                    break;

                case 191:
                    value = 228;
                    break;

                case 192:
                    value = 172;
                    break;

                case 193:
                    value = 159;
                    break;

                case 194:
                    value = 105;
                    break;

                case 195:
                    value = 189;
                    break;

                case 196:
                    value = 78;
                    break;

                case 197:
                    value = 53;
                    break;

                case 198:
                    value = 217;
                    break;

                case 199:
                    value = 255;
                    break;

                case 200:
                    value = 29;
                    break;

                case 201:
                    value = 83;
                    break;

                case 202:
                    value = 246;
                    break;

                case 203:
                    value = 209;
                    break;

                case 204:
                    value = 15;
                    break;

                case 205:
                    value = 5;
                    break;

                case 206:
                    value = 48;
                    break;

                case 207:
                    value = 161;
                    break;

                case 208:
                    value = 147;
                    break;

                case 209:
                    value = 133;
                    break;

                case 210:
                    value = 131;
                    break;

                case 211:
                    value = 134;
                    break;

                case 212:
                    value = 229;
                    break;

                case 213:
                    value = 110;
                    break;

                case 214:
                    value = 11;
                    break;

                case 215:
                    value = 177;
                    break;

                case 216:
                    value = 1;
                    break;

                case 217:
                    value = 82;
                    break;

                case 218:
                    value = 44;
                    break;

                case 219:
                    value = 31;
                    break;

                case 220:
                    value = 106;
                    break;

                case 221:
                    value = 225;
                    break;

                case 222:
                    value = 40;
                    break;

                case 223:
                    value = 107;
                    break;

                case 224:
                    value = 164;
                    break;

                case 225:
                    value = 220;
                    break;

                case 226:
                    value = 236;
                    break;

                case 227:
                    value = 71;
                    break;

                case 228:
                    value = 58;
                    break;

                case 229:
                    value = 199;
                    break;

                case 230:
                    value = 146;
                    break;

                case 231:
                    value = 162;
                    break;

                case 232:
                    value = 237;
                    break;

                case 233:
                    value = 149;
                    break;

                case 234:
                    value = 150;
                    break;

                case 235:
                    value = 23;
                    break;

                case 236:
                    value = 21;
                    break;

                case 237:
                    value = 54;
                    break;

                case 238:
                    value = 203;
                    break;

                case 239:
                    value = 27;
                    break;

                case 240:
                    value = 9;
                    break;

                case 241:
                    value = 93;
                    break;

                case 242:
                    value = 226;
                    break;

                case 243:
                    value = 81;
                    break;

                case 244:
                    value = 88;
                    break;

                case 245:
                    value = 251;
                    break;

                case 246:
                    value = 152;
                    break;

                case 247:
                    value = 175;
                    break;

                case 248:
                    value = 193;
                    break;

                case 249:
                    value = 242;
                    break;

                case 250:
                    value = 84;
                    break;

                case 251:
                    value = 233;
                    break;

                case 252:
                    value = 252;
                    break;

                case 253:
                    value = 100;
                    break;

                case 254:
                    value = 91;
                    break;

                default:
                    value = 97;
            }
            int xorMod = value;

            // The low byte of keyPart ^ salt minus the table value gives key1, wrapped into 0..255
            // by adding 256 when negative; for example a byte of 10 and a table value of 30 give
            // -20, then 236.
            int mod1 = (keyPart ^ salt) & 255;
            int key1 = mod1 - xorMod;
            if (key1 < 0) {
                key1 += 256;
            }

            // Takes the second-lowest byte of keyPart ^ salt the same way for key2, so even and
            // odd positions start from independent keys.
            int mod2 = ((keyPart ^ salt) & 65535) >>> 8;
            int key2 = mod2 - xorMod;
            if (key2 < 0) {
                key2 += 256;
            }

            // Even positions use key1 and odd ones key2; after each char its key is rotated right
            // by 3 within 8 bits and XORed with the decoded char, so 1 rotates to 32 before the
            // XOR, and since each key depends on earlier output the chars must be decoded in order
            // from index 0.
            for (int j = 0; j < chars.length; j++) {
                if (j % 2 == 0) {
                    chars[j] = (char) (chars[j] ^ key1);
                    key1 = ((key1 >>> 3 | key1 << 5) ^ chars[j]) & 255;
                } else {
                    chars[j] = (char) (chars[j] ^ key2);
                    key2 = ((key2 >>> 3 | key2 << 5) ^ chars[j]) & 255;
                }
            }
            // Interning lets equal texts share one instance; the slot is written only after the
            // whole entry is decoded.
            DECRYPTED[i] = new String(chars).intern();
        }
        return DECRYPTED[i];
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so T is inferred as RuntimeException at the
        // call site and checked exceptions pass through without being declared.
        throw (T) thrown;
    }
}
