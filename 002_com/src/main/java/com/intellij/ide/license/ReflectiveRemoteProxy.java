/*
 * Dispatches each CollabService call to the handler of the first registry entry whose holder
 * refers to the given node, and falls back to defaultMessages when no entry matches or the node is
 * null. findHandler walks the entries of outerHandler.registry and checks either each entry's
 * primary holder or each of its component holders. resolveOwner runs the primary search first and
 * the component search second. Every method XORs the caller's key with its own constant to get the
 * lookup key, then passes the caller's unchanged key on to the chosen handler.
 */
package com.intellij.ide.license;

import java.util.Iterator;
import java.util.List;

import com.intellij.account.model.Element2;
import com.intellij.ide.license.CollabService;
import com.intellij.ide.license.ComponentHolder;
import com.intellij.ide.license.Node2;
import com.intellij.ide.license.RemoteResult;
import com.intellij.ide.dialogs.ErrorReportSupport;
import com.intellij.ide.dialogs.MessageFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Forwards each call to the handler registered for the given node, falling back to the
 * default messages when no registered entry matches.
 */
class ReflectiveRemoteProxy implements CollabService {
    /**
     * Fallback returned whenever no entry matches. resolveOwner also uses it as a by-reference
     * sentinel meaning "not found".
     */
    final ErrorReportSupport defaultMessages;

    /**
     * Supplies the registry whose entries are searched on every call, so changes to that registry
     * affect the next dispatch at once.
     */
    final OuterHandler outerHandler;

    ReflectiveRemoteProxy(final OuterHandler o, final ErrorReportSupport s) {
        this.outerHandler = o;
        this.defaultMessages = s;
    }

    /**
     * Looks the node up among the primary holders first and, if nothing matches,
     * among the component holders of each entry.
     */
    private CollabService resolveOwner(final long key, final Node2 node) {
        // findHandler therefore receives the caller's already-adjusted key XORed once more with
        // this constant.
        final long searchKey = key ^ 0x64dbbd66369bL;
        CollabService handler = this.findHandler(node, false, searchKey);
        // This is an identity comparison. If a matched entry's handler is the same object as
        // defaultMessages, the component search still runs and its result is returned.
        if (handler != this.defaultMessages) {
            return handler;
        }
        return this.findHandler(node, true, searchKey);
    }

    private CollabService findHandler(final Node2 node, final boolean searchComponents, final long key) {
        // the int, short and char arguments of getComponentHolders together form one 64-bit key
        final long componentsKey = key ^ 0x2d636cf81502L;
        // Splits the 64-bit key into its top 32 bits, next 16 bits and low 16 bits. For example,
        // 0x0000000A00030007 gives keyInt 10, keyShort 3 and keyChar 7.
        int keyInt = (int) (componentsKey >>> 32);
        int keyShort = (int) (componentsKey << 32 >>> 48);
        int keyChar = (int) (componentsKey << 48 >>> 48);
        final long nodeKey = key ^ 0xa95e61ad4beL;
        final long handlerKey = key ^ 0x78ab1ef8f794L;
        final long primaryKey = key ^ 0x363c759ae57bL;
        // A null node skips the registry entirely, so none of the derived keys are used.
        if (node == null) {
            return this.defaultMessages;
        }
        // Entries are checked in the order getEntries returns them, and the first match wins.
        // Later entries that hold the same node are never reached.
        Iterator iterator = this.outerHandler.registry.getEntries().iterator();
        while (iterator.hasNext()) {
            StringTable entry = (StringTable) iterator.next();
            if (searchComponents) {
                // In component mode the entry's primary holder is not checked at all, and the
                // reverse holds in primary mode.
                for (Object component : entry.getComponentHolders(keyInt, (short) keyShort, (char) keyChar)) {
                    ComponentHolder holder = (ComponentHolder) component;
                    if (node.equals(holder.getNode(nodeKey))) {
                        return entry.getHandler(handlerKey);
                    }
                }
            } else if (node.equals(entry.getPrimaryHolder(primaryKey).getNode(nodeKey))) {
                return entry.getHandler(handlerKey);
            }
        }
        return this.defaultMessages;
    }

    @Override
    public RemoteResult resolveHandler(final Node2 node, final boolean searchComponents, final boolean option, final long key) {

        // The choice of handler depends on the caller's searchComponents flag, and there is no
        // fallback to the other search mode.
        return this.findHandler(node, searchComponents, key ^ 0x79f8d6574118L).resolveHandler(node,
                searchComponents,
                option,
                key);
    }

    @Override
    public boolean isAllowed(final Node2 node, final long key, final boolean searchComponents, final boolean option) {
        return this.findHandler(node,
                searchComponents,
                key ^ 0x4b4429c24c59L).
                isAllowed(node,
                        key,
                        searchComponents,
                        option);
    }

    @Override
    public void notifyChange(final Node2 node, final boolean searchComponents, final boolean option, final long key) {

        this.findHandler(node,
                searchComponents,
                key ^ 0x7c8507cc133eL).
                notifyChange(node,
                        searchComponents,
                        option,
                        key);
    }

    @Override
    public void release(final long key, final Node2 node) {
        // Unlike the flag-driven methods, release goes through resolveOwner, so it tries primary
        // holders and then component holders.
        this.resolveOwner(key ^ 0x6722fa7e13adL, node).release(key, node);
    }

    @Override
    public void handleEvent(final int keyHigh, final short keyMiddle, final char keyLow, final Node2 node, final LoadException exception) {
        // the int, short and char parameters together form one 64-bit key
        final long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        // The recomposed key splits back into exactly the values the caller passed. For example,
        // keyHigh 1, keyMiddle 2 and keyLow 3 give key 0x0000000100020003, which yields 1, 2 and 3
        // again.
        int keyInt = (int) (key >>> 32);
        int keyShort = (int) (key << 32 >>> 48);
        int keyChar = (int) (key << 48 >>> 48);

        // The owner lookup uses the full recomposed key, so all three parts affect which handler
        // is found.
        final CollabService s = this.resolveOwner(key ^ 0x4a6afec25a4fL,
                node);
        s.handleEvent(keyInt, (short) keyShort, (char) keyChar, node, exception);
    }

    @Override
    public List findAll(final Node2 node, final Element2 element, final long key) {

        // The element argument plays no part in choosing the handler. Only the node decides
        // ownership.
        return this.resolveOwner(key ^ 0x5c490bbdbb5fL,
                node).
                findAll(node,
                        element,
                        key);
    }

    @Override
    public String getLabel(final long key, final Node2 node, final boolean option) {

        // The option flag is passed through unchanged and does not affect the lookup.
        return this.resolveOwner(key ^ 0x3690f68e25b7L,
                node).
                getLabel(key,
                        node,
                        option);
    }

    @Override
    public String getTitle(final Node2 node, final long key, final boolean searchComponents) {

        // As in resolveHandler, the caller chooses the search mode, and a miss returns
        // defaultMessages rather than trying the other mode.
        return this.findHandler(node,
                searchComponents,
                key ^ 0x70112ac9b4faL).
                getTitle(node,
                        key,
                        searchComponents);
    }

    @Override
    public MessageFactory getDelegate(long key) {
        // This call takes no node, so the registry is bypassed and the key goes straight to the
        // default messages.
        ErrorReportSupport d = this.defaultMessages;

        return d.getDelegate(key);
    }

    @Override
    public @NotNull String getName(final @Nullable Node2 node, final long key) {
        final CollabService s = this.resolveOwner(key ^ 0x2175c4f39bd8L, node);
        return s.getName(node, key);
    }

    @Override
    public @NotNull String getDescription(final @Nullable Node2 node, final int keyHigh, final short keyMiddle, final char keyLow) {
        // the int, short and char parameters together form one 64-bit key
        final long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        // The parts are split back out after recomposition so the handler receives the same int,
        // short and char values that came in.
        int keyInt = (int) (key >>> 32);
        int keyShort = (int) (key << 32 >>> 48);
        int keyChar = (int) (key << 48 >>> 48);

        final CollabService s = this.resolveOwner(key ^ 0x2ba415ce4329L, node);
        return s.getDescription(node, keyInt, (short) keyShort, (char) keyChar);
    }

    @Override
    public @NotNull String getPath(final @Nullable Node2 node, final long key) {
        final CollabService s = this.resolveOwner(key ^ 0x762d3496e90L, node);
        return s.getPath(node, key);
    }

    @Override
    public @NotNull String getMessage(final @Nullable Node2 node, final @NotNull int keyHigh, final @NotNull String text, final short keyMiddle, final char keyLow) {
        // the int, short and char parameters together form one 64-bit key
        final long key = (long) keyHigh << 32 | (long) keyMiddle << 48 >>> 32 | (long) keyLow << 48 >>> 48;
        // The text argument plays no part in the lookup and is passed through to the handler as
        // given.
        int keyInt = (int) (key >>> 32);
        int keyShort = (int) (key << 32 >>> 48);
        int keyChar = (int) (key << 48 >>> 48);

        final CollabService s = this.resolveOwner(key ^ 0xb701c7f882fL,
                node);
        return s.getMessage(node, keyInt, text, (short) keyShort, (char) keyChar);
    }

    @Override
    public @NotNull String lookupKey(String text, long key) {
        // Like getDelegate, this never consults the registry, whatever text or key is passed.
        return this.defaultMessages.lookupKey(text, key);
    }
}
