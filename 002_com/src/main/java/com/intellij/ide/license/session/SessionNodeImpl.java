package com.intellij.ide.license.session;

import com.intellij.account.model.Element2;
import com.intellij.ide.license.ComponentHolder;
import com.intellij.ide.license.FeedbackTarget;
import com.intellij.ide.license.Item;
import com.intellij.ide.license.Node2;
import com.intellij.ide.dialogs.BrowserHelper;
import com.intellij.ide.dialogs.SessionContext;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.platform.ide.bootstrap.StartupUtil;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.function.Predicate;

import kotlinx.coroutines.CompletableDeferred;

import org.jetbrains.annotations.NotNull;

public class SessionNodeImpl extends AbstractSessionNode implements SessionContext {
  @NlsSafe
  private final String displayName;
  private final Node2 parentNode;
  @NotNull private final BrowserHelper browserHelper;
  private final FeedbackTarget target;

  private final Node2 rootNode;
  private final Map<Node2, Handle> handles = new HashMap<>();
  private final List<Node2> children = new ArrayList<>();

  final RemoteSession2 session;

  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  // Builds the encoded string table that decode(...) reads from.
  static {
    String[] strings = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '>';
    int offset = -1;
    decoding:
    while (true) {
      int seed = 70;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int pos = 0;
        boolean checkEnd = chars.length > 1;
        while (true) {
          if (checkEnd) {
            if (chars.length <= pos) {
              String value = new String(chars).intern();
              switch (currentStage) {
                case 0:
                  strings[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    break;
                  }
                  encodedStrings = strings;
                  decodedStrings = new String[8];
                  break decoding;
                default:
                  strings[count++] = value;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue decoding;
                  }
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u001a';
                  offset = -1;
                  break;
              }
              seed = 31;
              offset++;
              chunk = data.substring(offset, offset + chunkLength);
              stage = 0;
              break;
            }
            checkEnd = false;
            continue;
          }
          int mix;
          switch (pos % 7) {
            case 0:
              mix = 63;
              break;
            case 1:
              mix = 91;
              break;
            case 2:
              mix = 79;
              break;
            case 3:
              mix = 12;
              break;
            case 4:
              mix = 85;
              break;
            case 5:
              mix = 92;
              break;
            default:
              mix = 81;
              break;
          }
          chars[pos] = (char)(chars[pos] ^ (seed ^ mix));
          pos++;
          checkEnd = true;
        }
      }
    }
  }

  public SessionNodeImpl(RemoteSession2 session,
                         String displayName,
                         @NotNull Node2 parentNode,
                         int nodeId,
                         @NlsContexts.DetailedDescription short rootNodeEntityId,
                         BrowserHelper browserHelper,
                         @NlsContexts.DetailedDescription FeedbackTarget target, String title, char entityClass) {
    super(session, title);
    this.session = session;
    long key = (long)nodeId << 32 | ((long)rootNodeEntityId << 48) >>> 32 | ((long)entityClass << 48) >>> 48;
    long rootKey = key ^ 0x19f56a465b89L;
    long nodeKey = key ^ 0x72cdd7620924L;
    String[] flags = ResourceStrings.getFlags();
    if (browserHelper == null) {
      reportNull(0);
    }

    try {
      this.displayName = displayName;
      this.parentNode = parentNode;
      this.browserHelper = browserHelper;
      this.target = target;
      Object[] rootHandleArgs = CodeWithMeReflection.args(rootKey);
      Method rootHandleMethod = CodeWithMeReflection.method(2276954029503423878L, key);
      Handle rootHandle;
      try {
        rootHandle = (Handle)rootHandleMethod.invoke(session, rootHandleArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Node2 root;
      rootResolved:
      {
        Handle receiver;
        Object[] rootArgs;
        argsReady:
        {
          try {
            receiver = rootHandle;
            rootArgs = flags;
            if (rootNodeEntityId <= 0) {
              break argsReady;
            }
            if (rootArgs == null) {
              if (receiver == null) {
                root = null;
                break rootResolved;
              }
              receiver = rootHandle;
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          rootArgs = CodeWithMeReflection.args(nodeKey);
        }
        Method rootMethod = CodeWithMeReflection.method(2053053914715914187L, key);
        try {
          root = (Node2)rootMethod.invoke(receiver, rootArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      this.rootNode = root;

      Object handleSource = CodeWithMeReflection.field(2045730200112021499L, key).get(session);
      Object[] iteratorArgs = CodeWithMeReflection.noArgs();
      Method iteratorMethod = CodeWithMeReflection.method(2082307939454157860L, key);
      Iterator iterator;
      try {
        iterator = (Iterator)iteratorMethod.invoke(handleSource, iteratorArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      do {
        Object[] hasNextArgs = CodeWithMeReflection.noArgs();
        Method hasNextMethod = CodeWithMeReflection.method(2080797222857639220L, key);
        boolean hasNext;
        try {
          hasNext = (Boolean)hasNextMethod.invoke(iterator, hasNextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!hasNext) {
          return;
        }
        Object[] nextArgs = CodeWithMeReflection.noArgs();
        Method nextMethod = CodeWithMeReflection.method(2080854438658277075L, key);
        Object next;
        try {
          next = nextMethod.invoke(iterator, nextArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Handle handle = (Handle)next;
        Object[] nodeArgs = CodeWithMeReflection.args(nodeKey);
        Method nodeMethod = CodeWithMeReflection.method(2053053914715914187L, key);
        Node2 node;
        try {
          node = (Node2)nodeMethod.invoke(handle, nodeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        IllegalArgumentException failure;
        try {
          Object handleMap = CodeWithMeReflection.field(2270506519849516065L, key).get(this);
          Object[] putArgs = CodeWithMeReflection.args(node, handle);
          Method putMethod = CodeWithMeReflection.method(2030400856989534358L, key);
          try {
            putMethod.invoke(handleMap, putArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          boolean sameNode = node.equals((Node2)CodeWithMeReflection.field(2270544308747801802L, key).get(this));
          if (flags != null || sameNode) {
            continue;
          }
        } catch (IllegalArgumentException e) {
          failure = e;
          throw passThrough(failure);
        }
        try {
          Object childList = CodeWithMeReflection.field(2270644656356193281L, key).get(this);
          Object[] addArgs = CodeWithMeReflection.args(node);
          Method addMethod = CodeWithMeReflection.method(2083136091978593963L, key);
          try {
            ((Boolean)addMethod.invoke(childList, addArgs)).booleanValue();
            continue;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (IllegalArgumentException e) {
          failure = e;
        }
        throw passThrough(failure);
      } while (flags == null);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @Override
  public Node2 getRootNode(long entityId) {
    try {
      long parentKey = entityId ^ 0x47c26cc8aa9fL;
      int parentHigh = (int)(parentKey >>> 32);
      int parentMid = (int)(parentKey << 32 >>> 48);
      int parentLow = (int)(parentKey << 48 >>> 48);
      String[] flags = ResourceStrings.getFlags();
      Node2 existing = (Node2)CodeWithMeReflection.field(193610548710429523L, entityId).get(this);
      try {
        if (flags != null) {
          return existing;
        }
        if (existing != null) {
          return existing;
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
      Object[] parentArgs = CodeWithMeReflection.args(parentHigh, (short)parentMid, (char)parentLow);
      Method parentMethod = CodeWithMeReflection.method(192966457880572455L, entityId);
      try {
        return (Node2)parentMethod.invoke(this, parentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public @NotNull BrowserHelper getBrowserHelper(long key) {
    try {
      try {
        BrowserHelper helper = (BrowserHelper)CodeWithMeReflection.field(-7033893575537298209L, key).get(this);
        if (key > 0L && helper == null) {
          Object[] reportArgs = CodeWithMeReflection.args(1);
          Method reportMethod = CodeWithMeReflection.method(-7033750521972547176L, key);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return helper;
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public Node2 getParentNode(int entityId, short handleVersion, char entityClass) {
    try {
      return (Node2)CodeWithMeReflection.field(-6326503609349692549L,
        (long)entityId << 32 | (long)handleVersion << 48 >>> 32 | (long)entityClass << 48 >>> 48).get(this);
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public Collection getChildren(long key) {
    try {
      Object[] childArgs = CodeWithMeReflection.args(CodeWithMeReflection.field(7929883679296685455L, key).get(this));
      Method wrapMethod = CodeWithMeReflection.method(7915233855551974466L, key);
      try {
        return (Collection)wrapMethod.invoke(null, childArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public ComponentHolder getComponentHolder(int entityId, short handleVersion, char entityClass, Node2 handle) {
    try {
      long key = (long)entityId << 32 | (long)handleVersion << 48 >>> 32 | (long)entityClass << 48 >>> 48;
      long parentKey = key ^ 0x2f92858fbcb0L;
      int parentHigh = (int)(parentKey >>> 32);
      int parentMid = (int)(parentKey << 32 >>> 48);
      int parentLow = (int)(parentKey << 48 >>> 48);
      long sourceKey = key ^ 0x33b46eafba6cL;
      long itemKey = key ^ 0x91d4f065f44L;
      long stateKey = key ^ 0x82bb0ae49e7L;
      long flagKey = key ^ 0x9b8dda6b90cL;
      long holderKey = key ^ 0x566d287f081eL;
      int holderHigh = (int)(holderKey >>> 32);
      int holderMid = (int)(holderKey << 32 >>> 48);
      int holderLow = (int)(holderKey << 48 >>> 48);
      String[] flags = ResourceStrings.getFlags();
      Object source;
      lookedUp:
      {
        notParent:
        {
          try {
            source = handle;
            if (flags != null) {
              break lookedUp;
            }
            Object[] parentArgs = CodeWithMeReflection.args(parentHigh, (short)parentMid, (char)parentLow);
            Method parentMethod = CodeWithMeReflection.method(1477996139575665672L, key);
            Node2 parent;
            try {
              parent = (Node2)parentMethod.invoke(this, parentArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!source.equals(parent)) {
              break notParent;
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          try {
            Object holderSource = CodeWithMeReflection.field(1477784828287587763L, key).get(this);
            Object[] holderSourceArgs = CodeWithMeReflection.args(sourceKey);
            Method holderSourceMethod = CodeWithMeReflection.method(1477483280948585683L, key);
            try {
              return (ComponentHolder)holderSourceMethod.invoke(holderSource, holderSourceArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
        }
        Object handleMap = CodeWithMeReflection.field(1478161771747850016L, key).get(this);
        Object[] lookupArgs = CodeWithMeReflection.args(handle);
        Method lookupMethod = CodeWithMeReflection.method(1664960118664417696L, key);
        try {
          source = lookupMethod.invoke(handleMap, lookupArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Handle ownerHandle = (Handle)source;
      try {
        if (ownerHandle != null) {
          Object[] itemArgs = CodeWithMeReflection.args(itemKey);
          Method itemMethod = CodeWithMeReflection.method(1688633538275860666L, key);
          Item itemNode;
          try {
            itemNode = (Item)itemMethod.invoke(ownerHandle, itemArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] stateArgs = CodeWithMeReflection.args(stateKey);
          Method stateMethod = CodeWithMeReflection.method(1680340379175745439L, key);
          Object state;
          try {
            state = stateMethod.invoke(ownerHandle, stateArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] flagArgs = CodeWithMeReflection.args(flagKey);
          Method flagMethod = CodeWithMeReflection.method(1680231342051801816L, key);
          boolean isShortContents;
          try {
            isShortContents = (Boolean)flagMethod.invoke(state, flagArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return new ComponentHolder(handle, itemNode, true, holderHigh, (short)holderMid, (char)holderLow, isShortContents);
        }
        return null;
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public boolean canUpdate(Node2 handle, long key) {
    try {
      long parentKey = key ^ 0x632c00b96160L;
      int parentHigh = (int)(parentKey >>> 32);
      int parentMid = (int)(parentKey << 32 >>> 48);
      int parentLow = (int)(parentKey << 48 >>> 48);
      long stateKey = key ^ 0x7cf288e2a7c6L;
      String[] flags = ResourceStrings.getFlags();
      Object source;
      lookedUp:
      {
        notParent:
        {
          try {
            source = handle;
            if (flags != null) {
              break lookedUp;
            }
            Object[] parentArgs = CodeWithMeReflection.args(parentHigh, (short)parentMid, (char)parentLow);
            Method parentMethod = CodeWithMeReflection.method(-3939900807814006312L, key);
            Node2 parent;
            try {
              parent = (Node2)parentMethod.invoke(this, parentArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!source.equals(parent)) {
              break notParent;
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          return false;
        }
        Object handleMap = CodeWithMeReflection.field(-3939751432128730384L, key).get(this);
        Object[] lookupArgs = CodeWithMeReflection.args(handle);
        Method lookupMethod = CodeWithMeReflection.method(-3833850988929119120L, key);
        try {
          source = lookupMethod.invoke(handleMap, lookupArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      Handle parentHandle = (Handle)source;
      Handle receiver;
      Object[] stateArgs;
      argsReady:
      {
        try {
          receiver = parentHandle;
          stateArgs = flags;
          if (key < 0L) {
            break argsReady;
          }
          if (stateArgs == null) {
            if (receiver == null) {
              return false;
            }
            receiver = parentHandle;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        stateArgs = CodeWithMeReflection.args(stateKey);
      }
      try {
        Method stateMethod = CodeWithMeReflection.method(-3854945244281747104L, key);
        boolean enabled;
        try {
          enabled = (Boolean)stateMethod.invoke(receiver, stateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (flags != null) {
          return enabled;
        }
        if (!enabled) {
          return false;
        }
        return true;
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  @NotNull
  public Collection getItems(long stringId, Node2 handle) {
    try {
      long itemsKey = stringId ^ 0x5e5908df2ad5L;
      String[] flags = ResourceStrings.getFlags();
      Object groups = CodeWithMeReflection.field(-3056531690749331914L, stringId).get(this);
      Object[] lookupArgs = CodeWithMeReflection.args(handle);
      Method lookupMethod = CodeWithMeReflection.method(-3022662211700944714L, stringId);
      Object found;
      try {
        found = lookupMethod.invoke(groups, lookupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      HandleGroup group = (HandleGroup)found;
      Collection items;
      resolved:
      {
        HandleGroup receiver;
        Object[] itemsArgs;
        argsReady:
        {
          fromGroup:
          {
            try {
              receiver = group;
              itemsArgs = flags;
              if (stringId <= 0L) {
                break argsReady;
              }
              if (itemsArgs != null) {
                break fromGroup;
              }
              if (receiver != null) {
                receiver = group;
                break fromGroup;
              }
            } catch (IllegalArgumentException e) {
              throw passThrough(e);
            }
            Object[] emptyArgs = CodeWithMeReflection.noArgs();
            Method emptyMethod = CodeWithMeReflection.method(-3016138948250320468L, stringId);
            try {
              items = (List)emptyMethod.invoke(null, emptyArgs);
              break resolved;
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          itemsArgs = CodeWithMeReflection.args(itemsKey);
        }
        Method itemsMethod = CodeWithMeReflection.method(-2995229846043920149L, stringId);
        try {
          items = (Collection)itemsMethod.invoke(receiver, itemsArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      try {
        if (stringId >= 0L && items == null) {
          Object[] reportArgs = CodeWithMeReflection.args(2);
          Method reportMethod = CodeWithMeReflection.method(-3055947223276656020L, stringId);
          try {
            reportMethod.invoke(null, reportArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        return items;
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public ComponentHolder updateItem(Node2 handle, long nodeId, Item handleNode) {
    try {
      long parentKey = nodeId ^ 0x6a4725eaa894L;
      int parentHigh = (int)(parentKey >>> 32);
      int parentMid = (int)(parentKey << 32 >>> 48);
      int parentLow = (int)(parentKey << 48 >>> 48);
      long stateKey = nodeId ^ 0x6348ab7fe8deL;
      long itemKey = nodeId ^ 0x492690a47ab1L;
      long buildKey = nodeId ^ 0x26e5b9970dadL;
      long fireKey = nodeId ^ 0xc7caf84c0a0L;
      long markerKey = nodeId ^ 0x18ea6b1b640bL;
      long markerResultKey = nodeId ^ 0x4c2a6147b28cL;
      int markerHigh = (int)(markerResultKey >>> 32);
      int markerMid = (int)(markerResultKey << 32 >>> 48);
      int markerLow = (int)(markerResultKey << 48 >>> 48);
      long applyKey = nodeId ^ 0x65ddd362ef78L;
      long resultKey = nodeId ^ 0x6330d6ca17d0L;
      long recordKey = nodeId ^ 0x221e234427ecL;
      int recordHigh = (int)(recordKey >>> 32);
      int recordMid = (int)(recordKey << 32 >>> 48);
      int recordLow = (int)(recordKey << 48 >>> 48);
      long markKey = nodeId ^ 0x4eb34461e49fL;
      long refreshKey = nodeId ^ 0x3dece5887063L;
      int refreshHigh = (int)(refreshKey >>> 32);
      int refreshMid = (int)(refreshKey << 32 >>> 48);
      int refreshLow = (int)(refreshKey << 48 >>> 48);
      long holderKey = nodeId ^ 0x45d5a0651424L;
      int holderHigh = (int)(holderKey >>> 32);
      int holderMid = (int)(holderKey << 32 >>> 48);
      int holderLow = (int)(holderKey << 48 >>> 48);
      String[] flags = ResourceStrings.getFlags();
      Object[] parentArgs = CodeWithMeReflection.args(parentHigh, (short)parentMid, (char)parentLow);
      Method parentMethod = CodeWithMeReflection.method(46901308601102380L, nodeId);
      Node2 parent;
      try {
        parent = (Node2)parentMethod.invoke(this, parentArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      boolean isRoot = handle.equals(parent);
      Object handleMap = CodeWithMeReflection.field(47069650905899780L, nodeId).get(this);
      Object[] lookupArgs = CodeWithMeReflection.args(handle);
      Method lookupMethod = CodeWithMeReflection.method(234017571128100228L, nodeId);
      Object found;
      try {
        found = lookupMethod.invoke(handleMap, lookupArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Handle parentHandle = (Handle)found;
      SessionNodeImpl receiver;
      Object[] holderArgs;
      resolved:
      {
        fallback:
        {
          done:
          {
            boolean useMarker;
            decided:
            {
              try {
                if (nodeId >= 0L && parentHandle == null) {
                  break done;
                }
                useMarker = handleNode instanceof EntryMarker;
                if (nodeId <= 0L || flags != null || nodeId < 0L) {
                  break decided;
                }
                checked:
                {
                  if (!useMarker) {
                    break checked;
                  }
                  receiver = this;
                  if (flags != null) {
                    break fallback;
                  }
                  Object sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(receiver);
                  Object[] stateArgs = CodeWithMeReflection.args(stateKey);
                  Method stateMethod = CodeWithMeReflection.method(222679992010726787L, nodeId);
                  boolean stateReady;
                  try {
                    stateReady = (Boolean)stateMethod.invoke(sessionRef, stateArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (!stateReady) {
                    break done;
                  }
                  receiver = this;
                  if (flags != null) {
                    break fallback;
                  }
                  sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(receiver);
                  Object[] itemArgs = CodeWithMeReflection.args(itemKey);
                  Method itemMethod = CodeWithMeReflection.method(221705767007544956L, nodeId);
                  Object itemId;
                  try {
                    itemId = itemMethod.invoke(handle, itemArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] itemCheckArgs = CodeWithMeReflection.args(itemId);
                  Method itemCheckMethod = CodeWithMeReflection.method(49749020330874207L, nodeId);
                  boolean itemReady;
                  try {
                    itemReady = (Boolean)itemCheckMethod.invoke(sessionRef, itemCheckArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (!itemReady) {
                    break done;
                  }
                  receiver = this;
                  holderArgs = flags;
                  if (nodeId <= 0L) {
                    break resolved;
                  }
                  if (holderArgs != null) {
                    break fallback;
                  }
                  sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(receiver);
                  Object[] buildArgs = CodeWithMeReflection.args(parentHandle,
                    buildKey,
                    new Date(ApplicationInfoImpl.getShadowInstance().getBuildTime().toInstant().toEpochMilli()));
                  Method buildMethod = CodeWithMeReflection.method(53967365787674968L, nodeId);
                  boolean buildReady;
                  try {
                    buildReady = (Boolean)buildMethod.invoke(sessionRef, buildArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (!buildReady) {
                    break done;
                  }
                  sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(this);
                  Object[] fireArgs = CodeWithMeReflection.args(fireKey);
                  Method fireMethod = CodeWithMeReflection.method(249509060103757707L, nodeId);
                  try {
                    fireMethod.invoke(sessionRef, fireArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  if (flags == null) {
                    break done;
                  }
                }
                useMarker = isRoot;
              } catch (IllegalArgumentException e) {
                throw passThrough(e);
              }
            }
            UpdateResult result;
            computed:
            {
              try {
                if (useMarker) {
                  Object sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(this);
                  Object[] markerArgs = CodeWithMeReflection.args(markerKey);
                  Method markerMethod = CodeWithMeReflection.method(236746818829108027L, nodeId);
                  Object markerState;
                  try {
                    markerState = markerMethod.invoke(parentHandle, markerArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                  Object[] markerResultArgs = CodeWithMeReflection.args(markerState, markerHigh, (short)markerMid, handleNode, (char)markerLow);
                  Method markerResultMethod = CodeWithMeReflection.method(53137887492354668L, nodeId);
                  try {
                    result = (UpdateResult)markerResultMethod.invoke(sessionRef, markerResultArgs);
                    break computed;
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
              } catch (IllegalArgumentException e) {
                throw passThrough(e);
              }
              Object sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(this);
              Object[] applyArgs = CodeWithMeReflection.args(parentHandle, handleNode, null, applyKey);
              Method applyMethod = CodeWithMeReflection.method(249069187221887485L, nodeId);
              try {
                result = (UpdateResult)applyMethod.invoke(sessionRef, applyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
            Object[] resultArgs = CodeWithMeReflection.args(resultKey);
            Method resultMethod = CodeWithMeReflection.method(242950957644301993L, nodeId);
            boolean changed;
            try {
              changed = (Boolean)resultMethod.invoke(result, resultArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (changed) {
              Object[] recordArgs = CodeWithMeReflection.noArgs();
              Method recordMethod = CodeWithMeReflection.method(271389182254641909L, nodeId);
              Element2 record;
              try {
                record = (Element2)recordMethod.invoke(handleNode, recordArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              notified:
              {
                refreshed:
                {
                  marked:
                  {
                    try {
                      if (nodeId < 0L) {
                        break done;
                      }
                      if (flags != null) {
                        break notified;
                      }
                      if (!isRoot) {
                        break marked;
                      }
                      if (nodeId < 0L) {
                        break refreshed;
                      }
                      if (result != (UpdateResult)CodeWithMeReflection.field(234815818436196377L, nodeId).get(null)) {
                        break marked;
                      }
                      if (nodeId < 0L) {
                        break refreshed;
                      }
                      if (record == null) {
                        break marked;
                      }
                    } catch (IllegalArgumentException e) {
                      throw passThrough(e);
                    }
                    Object sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(this);
                    Object recordStore = CodeWithMeReflection.field(235358424633121497L, nodeId).get(sessionRef);
                    Object[] itemArgs = CodeWithMeReflection.args(itemKey);
                    Method itemMethod = CodeWithMeReflection.method(221705767007544956L, nodeId);
                    Object itemId;
                    try {
                      itemId = itemMethod.invoke(handle, itemArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] storeArgs = CodeWithMeReflection.args(itemId, record, recordHigh, (short)recordMid,
                      (char)recordLow, new Date());
                    Method storeMethod = CodeWithMeReflection.method(239884255065043408L, nodeId);
                    try {
                      storeMethod.invoke(recordStore, storeArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                  }
                  Object[] markArgs = CodeWithMeReflection.args(handleNode, true, markKey);
                  Method markMethod = CodeWithMeReflection.method(243645566659651004L, nodeId);
                  try {
                    markMethod.invoke(parentHandle, markArgs);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
                Object sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(this);
                Object[] refreshArgs = CodeWithMeReflection.args(refreshHigh, (short)refreshMid, (char)refreshLow, true,
                  null);
                Method refreshMethod = CodeWithMeReflection.method(235439544311352072L, nodeId);
                try {
                  refreshMethod.invoke(sessionRef, refreshArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              Object sessionRef = CodeWithMeReflection.field(46831143905788311L, nodeId).get(this);
              Object[] fireArgs = CodeWithMeReflection.args(fireKey);
              Method fireMethod = CodeWithMeReflection.method(249509060103757707L, nodeId);
              try {
                fireMethod.invoke(sessionRef, fireArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
            }
          }
          receiver = this;
        }
        holderArgs = CodeWithMeReflection.args(holderHigh, (short)holderMid, (char)holderLow, handle);
      }
      Method holderMethod = CodeWithMeReflection.method(46667358616257430L, nodeId);
      try {
        return (ComponentHolder)holderMethod.invoke(receiver, holderArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public String getDisplayName(int entityId, short handleVersion, char entityClass, Node2 handle) {
    try {
      long key = (long)entityId << 32 | (long)handleVersion << 48 >>> 32 | (long)entityClass << 48 >>> 48;
      long parentKey = key ^ 0x6386796deb26L;
      int parentHigh = (int)(parentKey >>> 32);
      int parentMid = (int)(parentKey << 32 >>> 48);
      int parentLow = (int)(parentKey << 48 >>> 48);
      long infoKey = key ^ 0x443f4c4c1e71L;
      long nameKey = key ^ 0x7d7489b25ce1L;
      long fallbackKey = key ^ 0x59d9618828c1L;
      String[] flags = ResourceStrings.getFlags();
      String name = null;
      resolved:
      {
        Object source;
        lookedUp:
        {
          notParent:
          {
            try {
              source = handle;
              if (flags != null) {
                break lookedUp;
              }
              Object[] parentArgs = CodeWithMeReflection.args(parentHigh, (short)parentMid, (char)parentLow);
              Method parentMethod = CodeWithMeReflection.method(4833674927178265502L, key);
              Node2 parent;
              try {
                parent = (Node2)parentMethod.invoke(this, parentArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!source.equals(parent)) {
                break notParent;
              }
            } catch (IllegalArgumentException e) {
              throw passThrough(e);
            }
            name = (String)CodeWithMeReflection.field(4834498959212335022L, key).get(this);
            break resolved;
          }
          Object handleMap = CodeWithMeReflection.field(4833822930665595062L, key).get(this);
          Object[] lookupArgs = CodeWithMeReflection.args(handle);
          Method lookupMethod = CodeWithMeReflection.method(4651493273914639926L, key);
          try {
            source = lookupMethod.invoke(handleMap, lookupArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
        Handle ownerHandle = (Handle)source;
        Handle receiver;
        Object[] infoArgs;
        argsReady:
        {
          try {
            receiver = ownerHandle;
            infoArgs = flags;
            if (entityId < 0) {
              break argsReady;
            }
            if (infoArgs == null) {
              if (receiver == null) {
                break resolved;
              }
              receiver = ownerHandle;
            }
          } catch (IllegalArgumentException e) {
            throw passThrough(e);
          }
          infoArgs = CodeWithMeReflection.args(infoKey);
        }
        Method infoMethod = CodeWithMeReflection.method(4667849866781761545L, key);
        Object info;
        try {
          info = infoMethod.invoke(receiver, infoArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        Object[] nameArgs = CodeWithMeReflection.args(nameKey);
        Method nameMethod = CodeWithMeReflection.method(4666104022442470236L, key);
        try {
          name = (String)nameMethod.invoke(info, nameArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      try {
        if (flags != null) {
          return name;
        }
        if (name != null) {
          return name;
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
      Object[] fallbackArgs = CodeWithMeReflection.args(fallbackKey);
      Method fallbackMethod = CodeWithMeReflection.method(4636783759699625377L, key);
      try {
        return (String)fallbackMethod.invoke(handle, fallbackArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public void refreshItems(Node2 handle, long nodeId) {
    try {
      long itemsKey = nodeId ^ 0x1a6c7826adc6L;
      long resetKey = nodeId ^ 0x69d4612ffbd6L;
      int resetHigh = (int)(resetKey >>> 32);
      int resetMid = (int)(resetKey << 32 >>> 48);
      int resetLow = (int)(resetKey << 48 >>> 48);
      long prepareKey = nodeId ^ 0x22a1906ed14cL;
      long checkKey = nodeId ^ 0x1a086cf599a7L;
      int checkHigh = (int)(checkKey >>> 32);
      int checkMid = (int)(checkKey << 32 >>> 48);
      int checkLow = (int)(checkKey << 48 >>> 48);
      long updateKey = nodeId ^ 0x276a7dfd78f4L;
      long finishKey = nodeId ^ 0x2b16d279b854L;
      String[] flags = ResourceStrings.getFlags();
      finished:
      {
        try {
          Object[] itemsArgs = CodeWithMeReflection.args(itemsKey, handle);
          Method itemsMethod = CodeWithMeReflection.method(8670056467271295428L, nodeId);
          Collection items;
          try {
            items = (Collection)itemsMethod.invoke(this, itemsArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] iteratorArgs = CodeWithMeReflection.noArgs();
          Method iteratorMethod = CodeWithMeReflection.method(8876723501585455646L, nodeId);
          Object iterator;
          try {
            iterator = (Iterator)iteratorMethod.invoke(items, iteratorArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // First pass resets every item (failures are ignored), second pass checks the item records.
          while (true) {
            Object[] hasNextArgs = CodeWithMeReflection.noArgs();
            Method hasNextMethod = CodeWithMeReflection.method(8876895417591522021L, nodeId);
            boolean hasNext;
            try {
              hasNext = (Boolean)hasNextMethod.invoke(iterator, hasNextArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object current = null;
            boolean resetDone;
            if (hasNext) {
              Object[] nextArgs = CodeWithMeReflection.noArgs();
              Method nextMethod = CodeWithMeReflection.method(8877093233190770946L, nodeId);
              try {
                current = nextMethod.invoke(iterator, nextArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              resetDone = false;
            } else {
              resetDone = true;
            }
            while (true) {
              Object pending = null;
              boolean pendingReady;
              firstPass:
              {
                if (!resetDone) {
                  Item item = (Item)current;
                  reset:
                  {
                    try {
                      Object[] resetArgs = CodeWithMeReflection.args(resetHigh, (short)resetMid, (char)resetLow);
                      Method resetMethod = CodeWithMeReflection.method(8899854003386857387L, nodeId);
                      try {
                        resetMethod.invoke(item, resetArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                    } catch (Throwable e) {
                      break reset;
                    }
                    pending = flags;
                    if (nodeId < 0L) {
                      pendingReady = true;
                      break firstPass;
                    }
                    if (pending != null) {
                      pendingReady = false;
                      break firstPass;
                    }
                  }
                  if (flags != null) {
                    resetDone = true;
                    continue;
                  }
                  break;
                }
                Object[] restartArgs = CodeWithMeReflection.noArgs();
                Method restartMethod = CodeWithMeReflection.method(8876723501585455646L, nodeId);
                try {
                  current = (Iterator)restartMethod.invoke(items, restartArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (nodeId <= 0L) {
                  resetDone = false;
                  continue;
                }
                iterator = current;
                pendingReady = false;
              }
              while (true) {
                if (pendingReady) {
                  boolean hasMore = (Boolean)pending;
                  if (hasMore) {
                    Object[] nextArgs = CodeWithMeReflection.noArgs();
                    Method nextMethod = CodeWithMeReflection.method(8877093233190770946L, nodeId);
                    Object next;
                    try {
                      next = nextMethod.invoke(iterator, nextArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Item item = (Item)next;
                    Object[] prepareArgs = CodeWithMeReflection.args(prepareKey);
                    Method prepareMethod = CodeWithMeReflection.method(8910581715138632985L, nodeId);
                    try {
                      prepareMethod.invoke(item, prepareArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    Object[] recordArgs = CodeWithMeReflection.noArgs();
                    Method recordMethod = CodeWithMeReflection.method(8876608538606471681L, nodeId);
                    Element2 record;
                    try {
                      record = (Element2)recordMethod.invoke(item, recordArgs);
                    } catch (InvocationTargetException e) {
                      throw e.getTargetException();
                    }
                    if (flags != null) {
                      return;
                    }
                    nextItem:
                    {
                      Element2 checked = record;
                      Object[] checkArgs = flags;
                      if (nodeId > 0L) {
                        if (checkArgs == null && checked == null) {
                          break nextItem;
                        }
                        checkArgs = CodeWithMeReflection.args(checkHigh, (short)checkMid, (char)checkLow);
                      }
                      Method checkMethod = CodeWithMeReflection.method(8872087405658960665L, nodeId);
                      boolean valid;
                      try {
                        valid = (Boolean)checkMethod.invoke(checked, checkArgs);
                      } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                      }
                      if (!valid) {
                        Object[] updateArgs = CodeWithMeReflection.args(handle, updateKey, item);
                        Method updateMethod = CodeWithMeReflection.method(8670208213962433496L, nodeId);
                        try {
                          updateMethod.invoke(this, updateArgs);
                        } catch (InvocationTargetException e) {
                          throw e.getTargetException();
                        }
                        if (nodeId > 0L) {
                          if (flags != null) {
                            break nextItem;
                          }
                          break;
                        }
                        return;
                      }
                    }
                    if (flags != null) {
                      break;
                    }
                    pendingReady = false;
                    continue;
                  }
                  break;
                }
                Object[] moreArgs = CodeWithMeReflection.noArgs();
                Method moreMethod = CodeWithMeReflection.method(8876895417591522021L, nodeId);
                try {
                  pending = moreMethod.invoke(iterator, moreArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                pendingReady = true;
              }
              break finished;
            }
          }
        } catch (Throwable e) {
          Object owner = CodeWithMeReflection.field(8670071153153505635L, nodeId).get(this);
          Object[] finishArgs = CodeWithMeReflection.args(finishKey);
          Method finishMethod = CodeWithMeReflection.method(8899755259564697471L, nodeId);
          try {
            finishMethod.invoke(owner, finishArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
          throw e;
        }
      }
      Object owner = CodeWithMeReflection.field(8670071153153505635L, nodeId).get(this);
      Object[] finishArgs = CodeWithMeReflection.args(finishKey);
      Method finishMethod = CodeWithMeReflection.method(8899755259564697471L, nodeId);
      try {
        finishMethod.invoke(owner, finishArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  @Override
  public void load(boolean enabled, int handleVersion, short entityClass, char keyChar) {
    try {
      long key = (long)handleVersion << 32 | (long)entityClass << 48 >>> 32 | (long)keyChar << 48 >>> 48;
      String[] flags = ResourceStrings.getFlags();
      CompletableDeferred initialStart = StartupUtil.isInitialStart;
      started:
      {
        try {
          if (flags != null) {
            return;
          }
          if (!enabled) {
            break started;
          }
          CompletableDeferred deferred;
          checked:
          {
            deferred = initialStart;
            if (handleVersion < 0 || flags != null) {
              break checked;
            }
            if (deferred == null) {
              break started;
            }
            deferred = initialStart;
          }
          boolean completed = deferred.isCompleted();
          if (flags != null || completed) {
            break started;
          }
          initialStart.complete(false);
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
      }
      ExecutorService executor = AppExecutorUtil.getAppExecutorService();
      Object[] taskArgs = CodeWithMeReflection.args((Runnable)this::loadInBackground);
      Method executeMethod = CodeWithMeReflection.method(-3674431213169305962L, key);
      try {
        executeMethod.invoke(executor, taskArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  private void loadInBackground() {
    try {
      long key = 94882905374131L;
      long trackerKey = key ^ 0x6e2efb373d74L;
      long beginKey = key ^ 0x740c89c7b703L;
      long filterKey = key ^ 0x27f4c72cf47L;
      int filterHigh = (int)(filterKey >>> 32);
      int filterMid = (int)(filterKey << 32 >>> 48);
      int filterLow = (int)(filterKey << 48 >>> 48);
      long recordsKey = key ^ 0x1b044770fcfL;
      long emptyKey = key ^ 0x3d390ffe609bL;
      int emptyHigh = (int)(emptyKey >>> 32);
      int emptyMid = (int)(emptyKey << 32 >>> 48);
      int emptyLow = (int)(emptyKey << 48 >>> 48);
      long rootKey = key ^ 0x6a59b198fb88L;
      long infoKey = key ^ 0x726db931e2e7L;
      long validKey = key ^ 0x47b52a640169L;
      int validHigh = (int)(validKey >>> 32);
      int validMid = (int)(validKey << 32 >>> 48);
      int validLow = (int)(validKey << 48 >>> 48);
      long defaultKey = key ^ 0x15edeab7e573L;
      int defaultHigh = (int)(defaultKey >>> 32);
      int defaultMid = (int)(defaultKey << 32 >>> 48);
      int defaultLow = (int)(defaultKey << 48 >>> 48);
      long notifyKey = key ^ 0xb31693ab343L;
      long finishKey = key ^ 0x7705f080bf3aL;
      String[] flags = ResourceStrings.getFlags();
      Object owner = CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
      Object[] trackerArgs = CodeWithMeReflection.args(trackerKey);
      Method trackerMethod = CodeWithMeReflection.method(-4875707160738230528L, key);
      Object tracker;
      try {
        tracker = trackerMethod.invoke(owner, trackerArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] beginArgs = CodeWithMeReflection.args(beginKey);
      Method beginMethod = CodeWithMeReflection.method(-4875496326179162284L, key);
      try {
        beginMethod.invoke(tracker, beginArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      finished:
      {
        try {
          RemoteSession2 remoteSession;
          sessionReady:
          {
            remoteSession = (RemoteSession2)CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
            if (flags != null) {
              break sessionReady;
            }
            Object source = CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
            Object[] filterArgs = CodeWithMeReflection.args(filterHigh, (short)filterMid, (char)filterLow,
              false, (Predicate<Element2>)SessionNodeImpl::isAccepted);
            Method filterMethod = CodeWithMeReflection.method(-4872810585169284052L, key);
            Object records;
            try {
              records = filterMethod.invoke(source, filterArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] applyArgs = CodeWithMeReflection.args(records, recordsKey);
            Method applyMethod = CodeWithMeReflection.method(-4870177680112481354L, key);
            Object applied;
            try {
              applied = applyMethod.invoke(remoteSession, applyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Object[] checkArgs = CodeWithMeReflection.noArgs();
            Method checkMethod = CodeWithMeReflection.method(-4867834719960844584L, key);
            boolean hasRecords;
            try {
              hasRecords = (Boolean)checkMethod.invoke(applied, checkArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!hasRecords) {
              Object emptyTarget = CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
              Object[] emptyArgs = CodeWithMeReflection.args(emptyHigh, (short)emptyMid, (char)emptyLow);
              Method emptyMethod = CodeWithMeReflection.method(-4875863189870132323L, key);
              try {
                emptyMethod.invoke(emptyTarget, emptyArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (flags == null) {
                break finished;
              }
            }
            remoteSession = (RemoteSession2)CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
          }
          Object[] rootArgs = CodeWithMeReflection.args(rootKey);
          Method rootMethod = CodeWithMeReflection.method(-4640908784352590457L, key);
          Handle rootHandle;
          try {
            rootHandle = (Handle)rootMethod.invoke(remoteSession, rootArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          boolean shouldNotify;
          decided:
          {
            useDefault:
            {
              Handle receiver = rootHandle;
              if (flags == null) {
                if (receiver == null) {
                  break useDefault;
                }
                receiver = rootHandle;
              }
              Object[] infoArgs = CodeWithMeReflection.args(infoKey);
              Method infoMethod = CodeWithMeReflection.method(-4876907009181721441L, key);
              Object info;
              try {
                info = infoMethod.invoke(receiver, infoArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] validArgs = CodeWithMeReflection.args(validHigh, (short)validMid, (char)validLow);
              Method validMethod = CodeWithMeReflection.method(-4647620703861836978L, key);
              try {
                shouldNotify = (Boolean)validMethod.invoke(info, validArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (flags != null) {
                break decided;
              }
              if (shouldNotify) {
                break finished;
              }
            }
            Object[] defaultArgs = CodeWithMeReflection.args(defaultHigh, (short)defaultMid, (char)defaultLow);
            Method defaultMethod = CodeWithMeReflection.method(-4639265181989426832L, key);
            try {
              shouldNotify = (Boolean)defaultMethod.invoke(null, defaultArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          if (shouldNotify) {
            Object notifyTarget = CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
            Object[] notifyArgs = CodeWithMeReflection.args((Runnable)this::notifyLoaded, notifyKey);
            Method notifyMethod = CodeWithMeReflection.method(-4634129550897344472L, key);
            try {
              notifyMethod.invoke(notifyTarget, notifyArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
        } catch (Throwable e) {
          Object finishTarget = CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
          Object[] finishArgs = CodeWithMeReflection.args(finishKey,
            CodeWithMeReflection.field(-4647702586174622690L, key).get(this));
          Method finishMethod = CodeWithMeReflection.method(-4640393498252369988L, key);
          try {
            finishMethod.invoke(finishTarget, finishArgs);
          } catch (InvocationTargetException invocationError) {
            throw invocationError.getTargetException();
          }
          throw e;
        }
      }
      Object finishTarget = CodeWithMeReflection.field(-4647047142226739533L, key).get(this);
      Object[] finishArgs = CodeWithMeReflection.args(finishKey,
        CodeWithMeReflection.field(-4647702586174622690L, key).get(this));
      Method finishMethod = CodeWithMeReflection.method(-4640393498252369988L, key);
      try {
        finishMethod.invoke(finishTarget, finishArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  private void notifyLoaded() {
    try {
      long key = 90558709138359L;
      long notifyKey = key ^ 0x4532ad37b962L;
      Object owner = CodeWithMeReflection.field(-9113496561140465481L, key).get(this);
      Object[] notifyArgs = CodeWithMeReflection.args(notifyKey);
      Method notifyMethod = CodeWithMeReflection.method(-9114333696300742330L, key);
      try {
        notifyMethod.invoke(owner, notifyArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  // Accepts every record that is not a BuildRecord, and BuildRecords that pass their own check.
  private static boolean isAccepted(Element2 record) {
    try {
      long key = 39816007151985L;
      long checkKey = key ^ 0x7508769cb6c8L;
      int checkHigh = (int)(checkKey >>> 32);
      int checkMid = (int)(checkKey << 32 >>> 48);
      int checkLow = (int)(checkKey << 48 >>> 48);
      String[] flags = ResourceStrings.getFlags();
      boolean accepted;
      checked:
      {
        try {
          accepted = record instanceof BuildRecord;
          if (flags != null) {
            return accepted;
          }
          if (!accepted) {
            break checked;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
        BuildRecord buildRecord = (BuildRecord)record;
        try {
          Object[] checkArgs = CodeWithMeReflection.args(checkHigh, (short)checkMid, (char)checkLow);
          Method checkMethod = CodeWithMeReflection.method(8124019158560773598L, key);
          try {
            accepted = (Boolean)checkMethod.invoke(buildRecord, checkArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (flags != null) {
            return accepted;
          }
          if (!accepted) {
            return false;
          }
        } catch (IllegalArgumentException e) {
          throw passThrough(e);
        }
      }
      accepted = true;
      return accepted;
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  // Throws the exception for a null argument (index 0) or a null return value (indexes 1 and 2).
  private static void reportNull(int parameterIndex) {
    try {
      long key = 77074438563446L;
      String[] flags = ResourceStrings.getFlags();
      String template;
      switch (parameterIndex) {
        case 1:
        case 2:
          template = decode(-1250407800 + -(char) -19799, -1250407800 + -(char) -17106, (int) key);
          break;
        default:
          template = decode(-1250407800 + -(char) -19798, 1250407800 + 29093, (int) key);
          break;
      }
      int argCount;
      if (flags != null) {
        argCount = parameterIndex;
      } else {
        switch (parameterIndex) {
          case 1:
          case 2:
            argCount = 2;
            break;
          default:
            argCount = 3;
            break;
        }
      }
      Object[] formatArgs = new Object[argCount];
      if (flags == null) {
        switch (parameterIndex) {
          case 1:
          case 2:
            formatArgs[0] = decode(-1250407800 + -(char) -19797, -1250407800 + -(char) -23581, (int) key);
            break;
          default:
            formatArgs[0] = decode(-1250407800 + -(char) -19796, -1250407800 + -(char) -14987, (int) key);
            break;
        }
      }
      switch (parameterIndex) {
        case 1:
          formatArgs[1] = decode(-1250407800 + -(char) -19795, 1250407800 + (char) -31540, (int) key);
          if (flags != null) {
            formatArgs[1] = decode(-1250407800 + -(char) -19792, -1250407800 - 28525, (int) key);
          }
          break;
        case 2:
          formatArgs[1] = decode(-1250407800 + -(char) -19792, -1250407800 - 28525, (int) key);
          break;
        default:
          formatArgs[1] = decode(-1250407800 + -(char) -19794, -1250407800 + -(char) -14319, (int) key);
          if (flags != null) {
            formatArgs[1] = decode(-1250407800 + -(char) -19795, 1250407800 + (char) -31540, (int) key);
            formatArgs[1] = decode(-1250407800 + -(char) -19792, -1250407800 - 28525, (int) key);
          }
          break;
      }
      switch (parameterIndex) {
        case 1:
        case 2:
          break;
        default:
          formatArgs[2] = decode(-1250407800 + -(char) -19793, 1250407800 + (char) -15251, (int) key);
          break;
      }
      String message = String.format(template, formatArgs);
      RuntimeException exception;
      switch (parameterIndex) {
        case 1:
        case 2:
          exception = new IllegalStateException(message);
          break;
        default:
          exception = new IllegalArgumentException(message);
          break;
      }
      throw exception;
    } catch (Throwable e) {
      throw rethrow$(e);
    }
  }

  private static Throwable passThrough(Throwable throwable) {
    return throwable;
  }

  // Decodes and caches an entry of the string table.
  private static String decode(int index, int seed, int key) {
    int slot = (index ^ key ^ 0xffffb1a8) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encodedStrings[slot].toCharArray();
      int shift;
      switch (chars[0] & 0xff) {
        case 0: shift = 39; break;
        case 1: shift = 159; break;
        case 2: shift = 205; break;
        case 3: shift = 46; break;
        case 4: shift = 246; break;
        case 5: shift = 195; break;
        case 6: shift = 242; break;
        case 7: shift = 66; break;
        case 8: shift = 149; break;
        case 9: shift = 156; break;
        case 10: shift = 110; break;
        case 11: shift = 172; break;
        case 12: shift = 235; break;
        case 13: shift = 202; break;
        case 14: shift = 86; break;
        case 15: shift = 204; break;
        case 16: shift = 60; break;
        case 17: shift = 158; break;
        case 18: shift = 237; break;
        case 19: shift = 166; break;
        case 20: shift = 143; break;
        case 21: shift = 2; break;
        case 22: shift = 162; break;
        case 23: shift = 84; break;
        case 24: shift = 216; break;
        case 25: shift = 200; break;
        case 26: shift = 52; break;
        case 27: shift = 250; break;
        case 28: shift = 115; break;
        case 29: shift = 29; break;
        case 30: shift = 245; break;
        case 31: shift = 36; break;
        case 32: shift = 196; break;
        case 33: shift = 133; break;
        case 34: shift = 107; break;
        case 35: shift = 53; break;
        case 36: shift = 230; break;
        case 37: shift = 227; break;
        case 38: shift = 197; break;
        case 39: shift = 170; break;
        case 40: shift = 130; break;
        case 41: shift = 194; break;
        case 42: shift = 176; break;
        case 43: shift = 164; break;
        case 44: shift = 173; break;
        case 45: shift = 185; break;
        case 46: shift = 59; break;
        case 47: shift = 20; break;
        case 48: shift = 141; break;
        case 49: shift = 106; break;
        case 50: shift = 126; break;
        case 51: shift = 248; break;
        case 52: shift = 94; break;
        case 53: shift = 48; break;
        case 54: shift = 186; break;
        case 55: shift = 136; break;
        case 56: shift = 67; break;
        case 57: shift = 57; break;
        case 58: shift = 69; break;
        case 59: shift = 61; break;
        case 60: shift = 23; break;
        case 61: shift = 241; break;
        case 62: shift = 199; break;
        case 63: shift = 43; break;
        case 64: shift = 15; break;
        case 65: shift = 209; break;
        case 66: shift = 98; break;
        case 67: shift = 254; break;
        case 68: shift = 222; break;
        case 69: shift = 75; break;
        case 70: shift = 38; break;
        case 71: shift = 251; break;
        case 72: shift = 214; break;
        case 73: shift = 188; break;
        case 74: shift = 135; break;
        case 75: shift = 221; break;
        case 76: shift = 100; break;
        case 77: shift = 249; break;
        case 78: shift = 17; break;
        case 79: shift = 125; break;
        case 80: shift = 121; break;
        case 81: shift = 24; break;
        case 82: shift = 198; break;
        case 83: shift = 103; break;
        case 84: shift = 190; break;
        case 85: shift = 71; break;
        case 86: shift = 90; break;
        case 87: shift = 232; break;
        case 88: shift = 144; break;
        case 89: shift = 124; break;
        case 90: shift = 179; break;
        case 91: shift = 112; break;
        case 92: shift = 178; break;
        case 93: shift = 55; break;
        case 94: shift = 225; break;
        case 95: shift = 99; break;
        case 96: shift = 114; break;
        case 97: shift = 201; break;
        case 98: shift = 211; break;
        case 99: shift = 58; break;
        case 100: shift = 234; break;
        case 101: shift = 145; break;
        case 102: shift = 18; break;
        case 103: shift = 177; break;
        case 104: shift = 76; break;
        case 105: shift = 213; break;
        case 106: shift = 180; break;
        case 107: shift = 165; break;
        case 108: shift = 68; break;
        case 109: shift = 151; break;
        case 110: shift = 138; break;
        case 111: shift = 252; break;
        case 112: shift = 203; break;
        case 113: shift = 91; break;
        case 114: shift = 210; break;
        case 115: shift = 97; break;
        case 116: shift = 113; break;
        case 117: shift = 122; break;
        case 118: shift = 72; break;
        case 119: shift = 78; break;
        case 120: shift = 119; break;
        case 121: shift = 11; break;
        case 122: shift = 41; break;
        case 123: shift = 193; break;
        case 124: shift = 192; break;
        case 125: shift = 181; break;
        case 126: shift = 150; break;
        case 127: shift = 73; break;
        case 128: shift = 108; break;
        case 129: shift = 140; break;
        case 130: shift = 1; break;
        case 131: shift = 168; break;
        case 132: shift = 8; break;
        case 133: shift = 51; break;
        case 134: shift = 3; break;
        case 135: shift = 92; break;
        case 136: shift = 49; break;
        case 137: shift = 239; break;
        case 138: shift = 255; break;
        case 139: shift = 208; break;
        case 140: shift = 183; break;
        case 141: shift = 154; break;
        case 142: shift = 47; break;
        case 143: shift = 169; break;
        case 144: shift = 226; break;
        case 145: shift = 19; break;
        case 146: shift = 171; break;
        case 147: shift = 111; break;
        case 148: shift = 93; break;
        case 149: shift = 163; break;
        case 150: shift = 4; break;
        case 151: shift = 104; break;
        case 152: shift = 33; break;
        case 153: shift = 240; break;
        case 154: shift = 35; break;
        case 155: shift = 220; break;
        case 156: shift = 139; break;
        case 157: shift = 79; break;
        case 158: shift = 31; break;
        case 159: shift = 9; break;
        case 160: shift = 22; break;
        case 161: shift = 187; break;
        case 162: shift = 70; break;
        case 163: shift = 54; break;
        case 164: shift = 96; break;
        case 165: shift = 105; break;
        case 166: shift = 56; break;
        case 167: shift = 117; break;
        case 168: shift = 7; break;
        case 169: shift = 218; break;
        case 170: shift = 236; break;
        case 171: shift = 127; break;
        case 172: shift = 50; break;
        case 173: shift = 83; break;
        case 174: shift = 182; break;
        case 175: shift = 147; break;
        case 176: shift = 131; break;
        case 177: shift = 244; break;
        case 178: shift = 243; break;
        case 179: shift = 174; break;
        case 180: shift = 88; break;
        case 181: shift = 80; break;
        case 182: shift = 207; break;
        case 183: shift = 161; break;
        case 184: shift = 129; break;
        case 185: shift = 120; break;
        case 186: shift = 224; break;
        case 187: shift = 253; break;
        case 188: shift = 123; break;
        case 189: shift = 74; break;
        case 190: shift = 109; break;
        case 191: shift = 0; break;
        case 192: shift = 228; break;
        case 193: shift = 231; break;
        case 194: shift = 247; break;
        case 195: shift = 6; break;
        case 196: shift = 215; break;
        case 197: shift = 167; break;
        case 198: shift = 85; break;
        case 199: shift = 5; break;
        case 200: shift = 13; break;
        case 201: shift = 25; break;
        case 202: shift = 45; break;
        case 203: shift = 160; break;
        case 204: shift = 184; break;
        case 205: shift = 233; break;
        case 206: shift = 21; break;
        case 207: shift = 132; break;
        case 208: shift = 28; break;
        case 209: shift = 101; break;
        case 210: shift = 87; break;
        case 211: shift = 40; break;
        case 212: shift = 128; break;
        case 213: shift = 217; break;
        case 214: shift = 212; break;
        case 215: shift = 189; break;
        case 216: shift = 229; break;
        case 217: shift = 116; break;
        case 218: shift = 219; break;
        case 219: shift = 142; break;
        case 220: shift = 62; break;
        case 221: shift = 32; break;
        case 222: shift = 152; break;
        case 223: shift = 146; break;
        case 224: shift = 223; break;
        case 225: shift = 95; break;
        case 226: shift = 44; break;
        case 227: shift = 157; break;
        case 228: shift = 64; break;
        case 229: shift = 37; break;
        case 230: shift = 10; break;
        case 231: shift = 118; break;
        case 232: shift = 89; break;
        case 233: shift = 155; break;
        case 234: shift = 153; break;
        case 235: shift = 34; break;
        case 236: shift = 175; break;
        case 237: shift = 63; break;
        case 238: shift = 134; break;
        case 239: shift = 206; break;
        case 240: shift = 30; break;
        case 241: shift = 77; break;
        case 242: shift = 137; break;
        case 243: shift = 102; break;
        case 244: shift = 238; break;
        case 245: shift = 27; break;
        case 246: shift = 26; break;
        case 247: shift = 82; break;
        case 248: shift = 148; break;
        case 249: shift = 16; break;
        case 250: shift = 14; break;
        case 251: shift = 191; break;
        case 252: shift = 42; break;
        case 253: shift = 12; break;
        case 254: shift = 81; break;
        default: shift = 65; break;
      }
      int mask = seed ^ key;
      int evenKey = (mask & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mask & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int pos = 0; pos < chars.length; pos++) {
        char c = chars[pos];
        if (pos % 2 == 0) {
          chars[pos] = (char)(c ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
        } else {
          chars[pos] = (char)(c ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
        }
      }
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
