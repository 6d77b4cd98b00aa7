package com.auth.session;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import com.auth.plugin.license.Disposable2;
import com.auth.plugin.license.Fields;
import com.auth.plugin.license.TicketStorer;
import com.auth.plugin.license.Worker;
import com.auth.shared.model.LicenseValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StateHolder {
    @NotNull
    private final Worker context;
    @NotNull
    private final Collection<Disposable2<?>> states;
    @Nullable
    private volatile Disposable2<?> currentState;

    final PluginLoader owner;

    private static final String[] stringTable;
    private static final String[] internCache;

    StateHolder(@NotNull PluginLoader owner, @NotNull Worker context) {
        try {
            long key = 79532073560554L;
            this.owner = owner;
            this.context = context;
            Object[] stateArgs = ReflectionHelper.packArgs(new LicenseTicketClient(context, owner), new LicenseRefresher(owner, context), new LicenseBuilder(context, owner), new LicenseReleaser(context));
            Method listFactory = ReflectionHelper.resolveMethod(2992454794306693877L, key);
            List available;
            try {
                available = (List) listFactory.invoke(null, stateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            boolean enabled;
            try {
                enabled = context.getFields().isTicketEnabled();
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            // without ticket support the ticket client state is dropped
            if (!enabled) {
                available = filterStates(available, ReflectionHelper.packArgs((Predicate<Disposable2>) StateHolder::isNotTicketClient), key);
            }

            // without refresh support the refresher state is dropped
            if (!context.getFields().isRefreshEnabled()) {
                available = filterStates(available, ReflectionHelper.packArgs((Predicate<Disposable2>) StateHolder::isNotRefresher), key);
            }

            this.states = available;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static List filterStates(List source, Object[] filterArgs, long key) throws Throwable {
        Object[] viewArgs = ReflectionHelper.emptyArgs();
        Method viewMethod = ReflectionHelper.resolveMethod(3007301556756676305L, key);
        Object view;
        try {
            view = viewMethod.invoke(source, viewArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }

        Method filterMethod = ReflectionHelper.resolveMethod(3007523796989546451L, key);
        Object filtered;
        try {
            filtered = filterMethod.invoke(view, filterArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }

        Object[] collectArgs = ReflectionHelper.emptyArgs();
        Method collectMethod = ReflectionHelper.resolveMethod(2992421229089917810L, key);
        try {
            return (List) collectMethod.invoke(filtered, collectArgs);
        } catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }

    @NotNull
    public Fields getSession() {
        try {
            Fields fields;
            try {
                fields = this.context.getFields();
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            if (fields == null) {
                throwError(1);
            }

            return fields;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public String getName() {
        try {
            String name;
            try {
                name = this.getSession().getName();
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            if (name == null) {
                throwError(2);
            }

            return name;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public String getTitle() {
        try {
            String title;
            try {
                title = this.getSession().getTitle();
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            if (title == null) {
                throwError(3);
            }

            return title;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public Date getDate() {
        try {
            Date date;
            try {
                date = this.getContext().getDate();
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            if (date == null) {
                throwError(4);
            }

            return date;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public Worker getContext() {
        try {
            Worker worker;
            try {
                worker = this.context;
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            if (worker == null) {
                throwError(5);
            }

            return worker;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public LicenseValue getCurrentValue() {
        try {
            Disposable2 state = this.getCurrentState();

            try {
                if (state == null) {
                    return null;
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            return state.getValue();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    public Disposable2<?> getCurrentState() {
        return this.currentState;
    }

    public void setCurrentState(@Nullable Disposable2<?> state, boolean persist) {
        try {
            long key = 61256115747961L;
            Disposable2 previous = this.currentState;
            this.currentState = state;
            if (persist) {
                if (state instanceof TicketStorer) {
                    LicenseValue value = state.getValue();

                    try {
                        ((TicketStorer) state).store(value);
                    } catch (LicenseWriteException e) {
                        PluginLoader.logger.error(lookupString(-1292219130 - -(char) -7056, 1292088060 + (char) -4270, (int) key) + (e.getMessage() == null ? lookupString(-1292219130 - -(char) -7055, 1292219130 - (char) -12092, (int) key) : e.getMessage()), e);
                        this.owner.getErrorHandler().handle(this.getSession(), e);
                    }
                }
            }

            if (previous == state) {
                return;
            }

            // release whatever the replaced state was holding
            if (previous instanceof LicenseCloser) {
                ((LicenseCloser) previous).close();
            } else if (previous instanceof LicenseBuilder) {
                ((LicenseBuilder) previous).clear(null);
            } else if (previous instanceof LicenseRefresher) {
                ((LicenseRefresher) previous).clear(null);
            } else if (previous instanceof LicenseReleaser) {
                ((LicenseReleaser) previous).clear(null);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @NotNull
    public Collection<Disposable2<?>> getStates() {
        try {
            Collection result;
            try {
                result = this.states;
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            if (result == null) {
                throwError(6);
            }

            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public <T extends Disposable2<?>> T findState(Class<T> type) {
        try {
            long key = 109082775004424L;
            Collection collection = this.getStates();
            Object[] iteratorArgs = ReflectionHelper.emptyArgs();
            Method iteratorMethod = ReflectionHelper.resolveMethod(2682557226982615235L, key);
            Iterator iterator;
            try {
                iterator = (Iterator) iteratorMethod.invoke(collection, iteratorArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }

            while (true) {
                Object[] moreArgs = ReflectionHelper.emptyArgs();
                Method hasMoreMethod = ReflectionHelper.resolveMethod(2682029161342896479L, key);
                boolean more;
                try {
                    more = (Boolean) hasMoreMethod.invoke(iterator, moreArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }

                if (!more) {
                    return null;
                }

                Object[] nextArgs = ReflectionHelper.emptyArgs();
                Method nextMethod = ReflectionHelper.resolveMethod(2681942265423328452L, key);
                Object next;
                try {
                    next = nextMethod.invoke(iterator, nextArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }

                Disposable2 candidate = (Disposable2) next;

                try {
                    if (type.isAssignableFrom(candidate.getClass())) {
                        return type.cast(candidate);
                    }
                } catch (IllegalArgumentException e) {
                    throw unwrap(e);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static boolean isNotRefresher(Disposable2 state) {
        try {
            try {
                return !(state instanceof LicenseRefresher);
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static boolean isNotTicketClient(Disposable2 state) {
        try {
            try {
                return !(state instanceof LicenseTicketClient);
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static void throwError(int code) {
        try {
            long key = 4922488031446L;
            String format;
            switch (code) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    format = lookupString(-455468250 + -(char) -10933, -455468250 + -(char) -13511, (int) key);
                    break;
                default:
                    format = lookupString(-455468250 + -(char) -10932, -455468250 + -(char) -13156, (int) key);
            }

            int argCount;
            try {
                switch (code) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        argCount = 2;
                        break;
                    default:
                        argCount = 3;
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            Object[] args = new Object[argCount];

            try {
                switch (code) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        args[0] = lookupString(-455468250 + -(char) -10935, -455599320 - -(char) -664, (int) key);
                        break;
                    default:
                        args[0] = lookupString(-455468250 + -(char) -10934, -455468250 + -(char) -4126, (int) key);
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            switch (code) {
                case 1:
                    args[1] = lookupString(-455468250 + -(char) -10937, 455468250 + (char) -17496, (int) key);
                    break;
                case 2:
                    args[1] = lookupString(-455468250 + -(char) -10922, 455468250 + (char) -23786, (int) key);
                    break;
                case 3:
                    args[1] = lookupString(-455468250 + -(char) -10923, -455468250 + -(char) -22603, (int) key);
                    break;
                case 4:
                    args[1] = lookupString(-455468250 + -(char) -10924, 455468250 + (char) -996, (int) key);
                    break;
                case 5:
                    args[1] = lookupString(-455468250 + -(char) -10925, 455599320 - (char) -5568, (int) key);
                    break;
                case 6:
                    args[1] = lookupString(-455468250 + -(char) -10926, 455468250 + (char) -20118, (int) key);
                    break;
                default:
                    args[1] = lookupString(-455468250 + -(char) -10936, -455468250 + -(char) -3483, (int) key);
            }

            try {
                switch (code) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        break;
                    default:
                        args[2] = lookupString(-455468250 + -(char) -10927, 455599320 - (char) -4226, (int) key);
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            String message = String.format(format, args);

            RuntimeException error;
            try {
                switch (code) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        error = new IllegalStateException(message);
                        break;
                    default:
                        error = new IllegalArgumentException(message);
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }

            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

    // decodes a string-table entry once and caches the interned result
    private static String lookupString(int id, int seed, int key) {
        int index = (id ^ key ^ 0xffffcd0e) & 0xffff;
        if (internCache[index] == null) {
            char[] chars = stringTable[index].toCharArray();
            int shift;
            switch (chars[0] & 0xff) {
                case 0:
                    shift = 104;
                    break;
                case 1:
                    shift = 75;
                    break;
                case 2:
                    shift = 64;
                    break;
                case 3:
                    shift = 196;
                    break;
                case 4:
                    shift = 93;
                    break;
                case 5:
                    shift = 19;
                    break;
                case 6:
                    shift = 99;
                    break;
                case 7:
                    shift = 86;
                    break;
                case 8:
                    shift = 187;
                    break;
                case 9:
                    shift = 52;
                    break;
                case 10:
                    shift = 70;
                    break;
                case 11:
                    shift = 18;
                    break;
                case 12:
                    shift = 165;
                    break;
                case 13:
                    shift = 242;
                    break;
                case 14:
                    shift = 90;
                    break;
                case 15:
                    shift = 92;
                    break;
                case 16:
                    shift = 89;
                    break;
                case 17:
                    shift = 217;
                    break;
                case 18:
                    shift = 151;
                    break;
                case 19:
                    shift = 108;
                    break;
                case 20:
                    shift = 247;
                    break;
                case 21:
                    shift = 203;
                    break;
                case 22:
                    shift = 5;
                    break;
                case 23:
                    shift = 34;
                    break;
                case 24:
                    shift = 239;
                    break;
                case 25:
                    shift = 179;
                    break;
                case 26:
                    shift = 186;
                    break;
                case 27:
                    shift = 105;
                    break;
                case 28:
                    shift = 224;
                    break;
                case 29:
                    shift = 184;
                    break;
                case 30:
                    shift = 94;
                    break;
                case 31:
                    shift = 13;
                    break;
                case 32:
                    shift = 82;
                    break;
                case 33:
                    shift = 218;
                    break;
                case 34:
                    shift = 229;
                    break;
                case 35:
                    shift = 251;
                    break;
                case 36:
                    shift = 230;
                    break;
                case 37:
                    shift = 101;
                    break;
                case 38:
                    shift = 199;
                    break;
                case 39:
                    shift = 211;
                    break;
                case 40:
                    shift = 45;
                    break;
                case 41:
                    shift = 216;
                    break;
                case 42:
                    shift = 126;
                    break;
                case 43:
                    shift = 29;
                    break;
                case 44:
                    shift = 190;
                    break;
                case 45:
                    shift = 235;
                    break;
                case 46:
                    shift = 12;
                    break;
                case 47:
                    shift = 156;
                    break;
                case 48:
                    shift = 38;
                    break;
                case 49:
                    shift = 208;
                    break;
                case 50:
                    shift = 80;
                    break;
                case 51:
                    shift = 143;
                    break;
                case 52:
                    shift = 197;
                    break;
                case 53:
                    shift = 71;
                    break;
                case 54:
                    shift = 215;
                    break;
                case 55:
                    shift = 69;
                    break;
                case 56:
                    shift = 87;
                    break;
                case 57:
                    shift = 236;
                    break;
                case 58:
                    shift = 159;
                    break;
                case 59:
                    shift = 41;
                    break;
                case 60:
                    shift = 72;
                    break;
                case 61:
                    shift = 178;
                    break;
                case 62:
                    shift = 213;
                    break;
                case 63:
                    shift = 124;
                    break;
                case 64:
                    shift = 51;
                    break;
                case 65:
                    shift = 172;
                    break;
                case 66:
                    shift = 189;
                    break;
                case 67:
                    shift = 25;
                    break;
                case 68:
                    shift = 59;
                    break;
                case 69:
                    shift = 168;
                    break;
                case 70:
                    shift = 46;
                    break;
                case 71:
                    shift = 77;
                    break;
                case 72:
                    shift = 14;
                    break;
                case 73:
                    shift = 8;
                    break;
                case 74:
                    shift = 254;
                    break;
                case 75:
                    shift = 129;
                    break;
                case 76:
                    shift = 253;
                    break;
                case 77:
                    shift = 95;
                    break;
                case 78:
                    shift = 76;
                    break;
                case 79:
                    shift = 6;
                    break;
                case 80:
                    shift = 103;
                    break;
                case 81:
                    shift = 17;
                    break;
                case 82:
                    shift = 100;
                    break;
                case 83:
                    shift = 148;
                    break;
                case 84:
                    shift = 210;
                    break;
                case 85:
                    shift = 65;
                    break;
                case 86:
                    shift = 110;
                    break;
                case 87:
                    shift = 192;
                    break;
                case 88:
                    shift = 191;
                    break;
                case 89:
                    shift = 227;
                    break;
                case 90:
                    shift = 146;
                    break;
                case 91:
                    shift = 207;
                    break;
                case 92:
                    shift = 7;
                    break;
                case 93:
                    shift = 113;
                    break;
                case 94:
                    shift = 21;
                    break;
                case 95:
                    shift = 169;
                    break;
                case 96:
                    shift = 221;
                    break;
                case 97:
                    shift = 140;
                    break;
                case 98:
                    shift = 157;
                    break;
                case 99:
                    shift = 121;
                    break;
                case 100:
                    shift = 66;
                    break;
                case 101:
                    shift = 136;
                    break;
                case 102:
                    shift = 123;
                    break;
                case 103:
                    shift = 222;
                    break;
                case 104:
                    shift = 78;
                    break;
                case 105:
                    shift = 58;
                    break;
                case 106:
                    shift = 0;
                    break;
                case 107:
                    shift = 180;
                    break;
                case 108:
                    shift = 130;
                    break;
                case 109:
                    shift = 153;
                    break;
                case 110:
                    shift = 20;
                    break;
                case 111:
                    shift = 161;
                    break;
                case 112:
                    shift = 16;
                    break;
                case 113:
                    shift = 152;
                    break;
                case 114:
                    shift = 37;
                    break;
                case 115:
                    shift = 88;
                    break;
                case 116:
                    shift = 128;
                    break;
                case 117:
                    shift = 55;
                    break;
                case 118:
                    shift = 160;
                    break;
                case 119:
                    shift = 183;
                    break;
                case 120:
                    shift = 35;
                    break;
                case 121:
                    shift = 131;
                    break;
                case 122:
                    shift = 81;
                    break;
                case 123:
                    shift = 201;
                    break;
                case 124:
                    shift = 250;
                    break;
                case 125:
                    shift = 1;
                    break;
                case 126:
                    shift = 198;
                    break;
                case 127:
                    shift = 245;
                    break;
                case 128:
                    shift = 115;
                    break;
                case 129:
                    shift = 22;
                    break;
                case 130:
                    shift = 243;
                    break;
                case 131:
                    shift = 164;
                    break;
                case 132:
                    shift = 244;
                    break;
                case 133:
                    shift = 163;
                    break;
                case 134:
                    shift = 112;
                    break;
                case 135:
                    shift = 48;
                    break;
                case 136:
                    shift = 102;
                    break;
                case 137:
                    shift = 144;
                    break;
                case 138:
                    shift = 40;
                    break;
                case 139:
                    shift = 98;
                    break;
                case 140:
                    shift = 107;
                    break;
                case 141:
                    shift = 127;
                    break;
                case 142:
                    shift = 84;
                    break;
                case 143:
                    shift = 62;
                    break;
                case 144:
                    shift = 149;
                    break;
                case 145:
                    shift = 228;
                    break;
                case 146:
                    shift = 49;
                    break;
                case 147:
                    shift = 158;
                    break;
                case 148:
                    shift = 73;
                    break;
                case 149:
                    shift = 109;
                    break;
                case 150:
                    shift = 240;
                    break;
                case 151:
                    shift = 212;
                    break;
                case 152:
                    shift = 10;
                    break;
                case 153:
                    shift = 132;
                    break;
                case 154:
                    shift = 175;
                    break;
                case 155:
                    shift = 26;
                    break;
                case 156:
                    shift = 44;
                    break;
                case 157:
                    shift = 147;
                    break;
                case 158:
                    shift = 200;
                    break;
                case 159:
                    shift = 237;
                    break;
                case 160:
                    shift = 54;
                    break;
                case 161:
                    shift = 116;
                    break;
                case 162:
                    shift = 2;
                    break;
                case 163:
                    shift = 138;
                    break;
                case 164:
                    shift = 202;
                    break;
                case 165:
                    shift = 173;
                    break;
                case 166:
                    shift = 185;
                    break;
                case 167:
                    shift = 27;
                    break;
                case 168:
                    shift = 67;
                    break;
                case 169:
                    shift = 214;
                    break;
                case 170:
                    shift = 162;
                    break;
                case 171:
                    shift = 32;
                    break;
                case 172:
                    shift = 193;
                    break;
                case 173:
                    shift = 111;
                    break;
                case 174:
                    shift = 56;
                    break;
                case 175:
                    shift = 117;
                    break;
                case 176:
                    shift = 125;
                    break;
                case 177:
                    shift = 182;
                    break;
                case 178:
                    shift = 11;
                    break;
                case 179:
                    shift = 47;
                    break;
                case 180:
                    shift = 74;
                    break;
                case 181:
                    shift = 248;
                    break;
                case 182:
                    shift = 61;
                    break;
                case 183:
                    shift = 60;
                    break;
                case 184:
                    shift = 135;
                    break;
                case 185:
                    shift = 205;
                    break;
                case 186:
                    shift = 139;
                    break;
                case 187:
                    shift = 28;
                    break;
                case 188:
                    shift = 241;
                    break;
                case 189:
                    shift = 177;
                    break;
                case 190:
                    shift = 226;
                    break;
                case 191:
                    shift = 39;
                    break;
                case 192:
                    shift = 209;
                    break;
                case 193:
                    shift = 255;
                    break;
                case 194:
                    shift = 96;
                    break;
                case 195:
                    shift = 50;
                    break;
                case 196:
                    shift = 204;
                    break;
                case 197:
                    shift = 145;
                    break;
                case 198:
                    shift = 220;
                    break;
                case 199:
                    shift = 233;
                    break;
                case 200:
                    shift = 166;
                    break;
                case 201:
                    shift = 223;
                    break;
                case 202:
                    shift = 30;
                    break;
                case 203:
                    shift = 141;
                    break;
                case 204:
                    shift = 170;
                    break;
                case 205:
                    shift = 137;
                    break;
                case 206:
                    shift = 120;
                    break;
                case 207:
                    shift = 9;
                    break;
                case 208:
                    shift = 63;
                    break;
                case 209:
                    shift = 174;
                    break;
                case 210:
                    shift = 68;
                    break;
                case 211:
                    shift = 24;
                    break;
                case 212:
                    shift = 118;
                    break;
                case 213:
                    shift = 219;
                    break;
                case 214:
                    shift = 246;
                    break;
                case 215:
                    shift = 122;
                    break;
                case 216:
                    shift = 206;
                    break;
                case 217:
                    shift = 79;
                    break;
                case 218:
                    shift = 176;
                    break;
                case 219:
                    shift = 171;
                    break;
                case 220:
                    shift = 42;
                    break;
                case 221:
                    shift = 91;
                    break;
                case 222:
                    shift = 83;
                    break;
                case 223:
                    shift = 231;
                    break;
                case 224:
                    shift = 167;
                    break;
                case 225:
                    shift = 134;
                    break;
                case 226:
                    shift = 225;
                    break;
                case 227:
                    shift = 154;
                    break;
                case 228:
                    shift = 4;
                    break;
                case 229:
                    shift = 188;
                    break;
                case 230:
                    shift = 194;
                    break;
                case 231:
                    shift = 33;
                    break;
                case 232:
                    shift = 3;
                    break;
                case 233:
                    shift = 119;
                    break;
                case 234:
                    shift = 31;
                    break;
                case 235:
                    shift = 53;
                    break;
                case 236:
                    shift = 57;
                    break;
                case 237:
                    shift = 15;
                    break;
                case 238:
                    shift = 23;
                    break;
                case 239:
                    shift = 133;
                    break;
                case 240:
                    shift = 36;
                    break;
                case 241:
                    shift = 252;
                    break;
                case 242:
                    shift = 181;
                    break;
                case 243:
                    shift = 249;
                    break;
                case 244:
                    shift = 114;
                    break;
                case 245:
                    shift = 195;
                    break;
                case 246:
                    shift = 238;
                    break;
                case 247:
                    shift = 234;
                    break;
                case 248:
                    shift = 142;
                    break;
                case 249:
                    shift = 155;
                    break;
                case 250:
                    shift = 97;
                    break;
                case 251:
                    shift = 43;
                    break;
                case 252:
                    shift = 106;
                    break;
                case 253:
                    shift = 150;
                    break;
                case 254:
                    shift = 232;
                    break;
                default:
                    shift = 85;
            }

            int mixed = seed ^ key;
            int evenKey = (mixed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((mixed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }

            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }

            internCache[index] = new String(chars).intern();
        }

        return internCache[index];
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // unpacks two sections of length-prefixed parts, each masked with its own section key
    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0003';
        int offset = -1;
        int sectionKey = 14;
        boolean lastSection = false;

        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 60;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (sectionKey ^ mask));
                pos++;
            } while (pos < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }

            if (lastSection) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            partLength = '\n';
            offset = -1;
            sectionKey = 88;
            lastSection = true;
        }

        stringTable = decoded;
        internCache = new String[14];
    }
}
