/*
 * Reads a JSON byte array with Jackson's streaming JsonParser, walking objects, fields, values and
 * arrays recursively and reporting each one to a JsonHandler whose Boolean answers decide whether
 * to descend, go on or stop. The readers never call one another directly: each next step and every
 * handler callback is a java.lang.reflect.Method returned by CodeWithMeReflection.findMethod for a
 * fixed long id and a running long key, and each step xors that key with its own constant before
 * passing it on. A false answer at a scalar or an end callback throws StopParsing, which parseInto
 * catches so that the handler comes back normally, while other failures pass through sneakyThrow
 * unchanged. Error text is built from entries of a string table that the static initializer
 * unpacks and decodeString decodes on demand. Three more entry points forward byte tokens and call
 * contexts through the same reflective lookup.
 */
package com.intellij.ide.license;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.jetbrains.codeWithMe.model.CodeWithMeReflection;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.ApiStatus;

/**
 * Holds no instance state: every member is static, and the only shared state is the two string
 * arrays filled by the static initializer and by decodeString.
 */
@ApiStatus.Internal
public final class JsonDispatcher {
  /**
   * Interned strings from the static initializer, one per chunk of the packed literal;
   * decodeString reads them as still-encoded input and never writes here.
   */
  private static final String[] stringTable;
  /**
   * Same length as stringTable; slot i starts null and gets the decoded form of stringTable[i] on
   * the first decodeString call for that index, then is returned unchanged.
   */
  private static final String[] stringCache;

  // unpacks the encoded string table, chunk by chunk
  static {
    // Sized for two chunks; stringCache gets the same size below so that the indexes of both
    // arrays line up.
    final String[] decoded = new String[2];
    int count = 0;
    final String packed = "";
    final int packedLength = packed.length();
    // The first chunk is 17 chars long; every later chunk length is read from the char that
    // follows the previous chunk, and the offset++ at the top of the loop steps over that length
    // char.
    char chunkLength = '\u0011';
    // Starts at -1 so that the first offset++ lands on index 0, because the first chunk has no
    // leading length char.
    int offset = -1;
    while (true) {
      offset++;
      final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
      int pos = 0;
      do {
        final int key;
        // Picks one of seven fixed key values by position within the chunk, restarting at position
        // 0 for each chunk, so positions 0 and 7 use the same key.
        switch (pos % 7) {
          case 0: {
            key = 120;
            break;
          }
          case 1: {
            key = 123;
            break;
          }
          case 2: {
            key = 70;
            break;
          }
          case 3: {
            key = 9;
            break;
          }
          case 4: {
            key = 3;
            break;
          }
          case 5: {
            key = 51;
            break;
          }
          default: {
            key = 28;
            break;
          }
        }
        // Each char is xored with 97 ^ key, which means that applying this same step a second time
        // would give back the input char.
        chars[pos] = (char)(chars[pos] ^ (97 ^ key));
        pos++;
      } while (pos < chars.length);
      // Interning makes each entry the canonical instance, equal by reference to identical strings
      // interned elsewhere in the JVM.
      decoded[count++] = new String(chars).intern();
      // When the next offset reaches the end of the literal there is no length char left, so both
      // arrays are published and the loop ends; the final fields are assigned only on this path.
      if ((offset += chunkLength) < packedLength) {
        chunkLength = packed.charAt(offset);
      }
      else {
        stringTable = decoded;
        stringCache = new String[2];
        break;
      }
    }
  }

  /**
   * Makes one reflective static call: the packed key selects the target through findMethod, and a
   * copy xored with a constant travels with the tokens, the context and a trailing null as the
   * call's arguments.
   */
  public static Object dispatch(final byte[] _dispatchTokens, final int _dispatchId, final CallContext _dispatchContext, final short _dispatchA, final char _dispatchB) throws Throwable {
    // The int fills bits 32 to 63, the short bits 16 to 31 and the char bits 0 to 15; e.g. id 1,
    // short 2, char 3 give 0x0000000100020003. Shifting left by 48 and then unsigned right keeps
    // exactly 16 bits, so a short of -1 adds 0xFFFF0000 instead of filling the upper bits with
    // sign.
    final long swArg = (long)_dispatchId << 32 | (long)_dispatchA << 48 >>> 32 | (long)_dispatchB << 48 >>> 48;
    final Object[] packedArgs = CodeWithMeReflection.packArgs(_dispatchTokens, swArg ^ 0x6199f3695841L, _dispatchContext, null);
    final Method method = CodeWithMeReflection.findMethod(5081389963202880156L, swArg);
    try {
      // The target is static, so the receiver is null; unwrapping InvocationTargetException gives
      // the caller the target's own exception instead of the reflection wrapper, and every
      // reflective call below repeats this.
      return method.invoke(null, packedArgs);
    } catch (final InvocationTargetException ite) {
      throw ite.getTargetException();
    }
  }

  /**
   * One static call receives the tokens, a KeyedArgs built from the tag xored with a constant, the
   * key string and the context, and a second tag-derived key; it must return a KeyedArgs, from
   * which a String field located by findField is then read reflectively.
   */
  public static Object readStringField(final byte[] _tokens, final long _tag, final CallContext _ctx, final String _key) throws Throwable {
    final Object[] _packedArgs = CodeWithMeReflection.packArgs(_tokens, new KeyedArgs(_tag ^ 0x3e1713abd905L, _key, _ctx), _tag ^ 0x1cfa3504c885L);
    final Method _m = CodeWithMeReflection.findMethod(1860547850822900170L, _tag);
    final Object _box;
    try {
      _box = _m.invoke(null, _packedArgs);
    } catch (final InvocationTargetException ite) {
      throw ite.getTargetException();
    }
    // A result of any other type fails here with ClassCastException before the field is read.
    final KeyedArgs _ka = ((KeyedArgs)_box);
    final Field _fld = CodeWithMeReflection.findField(1860447363917925665L, _tag);
    return ((String)_fld.get(_ka));
  }

  /**
   * Runs two reflective calls in a fixed order: a static call that must return an ArrayArgs, then
   * an instance method invoked on that ArrayArgs with one key argument, whose result is returned.
   * The first call gets the payload and an ArrayArgs carrying a derived key split into int, short
   * and char parts, the extra contexts and the main context.
   */
  public static Object dispatchWithArgs(final int _bcId, final short _rcId, final byte[] _payload, final CallContext _callContext, final char _xorMask, final CallContext... _extraContexts) throws Throwable {
    // Packs the three parts the same way dispatch does, with the int, short and char taken from
    // different parameter positions.
    final long swArg = (long)_bcId << 32 | (long)_rcId << 48 >>> 32 | (long)_xorMask << 48 >>> 48;
    final long argsKey = swArg ^ 0x2526e809f5aL;
    // Splitting inverts the packing: >>>32 takes bits 32 to 63, <<32>>>48 bits 16 to 31 and
    // <<48>>>48 bits 0 to 15, so the short and char casts below lose nothing and repacking the
    // parts yields argsKey again.
    final int swA = (int)(argsKey >>> 32);
    final int swB = (int)(argsKey << 32 >>> 48);
    final int swC = (int)(argsKey << 48 >>> 48);
    final long packKey = swArg ^ 0x4456eff0704L;
    final long invokeKey = swArg ^ 0x3b3c28b85bc1L;
    final Object[] packedArgs = CodeWithMeReflection.packArgs(_payload, new ArrayArgs(swA, (short)swB, (char)swC, _extraContexts, _callContext), packKey);
    final Method method = CodeWithMeReflection.findMethod(-3003647140429719989L, swArg);
    final Object _result;
    try {
      _result = method.invoke(null, packedArgs);
    } catch (final InvocationTargetException ite) {
      throw ite.getTargetException();
    }
    // The first call's result is the receiver of the second, so the two calls cannot be swapped; a
    // result of another type throws ClassCastException.
    final ArrayArgs _resultHandler = (ArrayArgs)_result;
    // The second call's only argument is invokeKey, derived from the same swArg with a third
    // constant.
    final Object[] invPacked = CodeWithMeReflection.packArgs(invokeKey);
    final Method invMethod = CodeWithMeReflection.findMethod(-3001856711752238842L, swArg);
    try {
      return invMethod.invoke(_resultHandler, invPacked);
    } catch (final InvocationTargetException ite) {
      throw ite.getTargetException();
    }
  }

  /**
   * Parses the whole byte array and returns the same handler it was given after feeding it events.
   * The parser is moved to its first token and passed, with a null name, the xored key and the
   * handler, to a static call in the (name, parser, key, handler) shape that readObject, readValue
   * and readArray share. Empty input yields no first token, so nothing is dispatched and the
   * handler comes back untouched.
   */
  public static JsonHandler parseInto(final byte[] _bcData, final JsonHandler _handler, final long _dispatchKey) throws Throwable {
    final long _dk = (_dispatchKey ^ 0x1f1bdd5b3053L);
    // The parse runs only when StringTable.table() returns null; each of the four readers fetches
    // and checks this same value again before acting on a token.
    final String[] _guard = StringTable.table();
    try {
      // The parser reads the bytes directly and is closed on both paths below, after a normal pass
      // and after a failure.
      final JsonParser _parser = new JsonFactory().createParser(_bcData);
      try {
        if (_guard == null && _parser.nextToken() != null) {
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(null, _parser, _dk, _handler);
          // The target is looked up with the caller's key, while the xored _dk is what travels on
          // as an argument; the readers follow the same split.
          final Method _m = CodeWithMeReflection.findMethod(-3363339228802252945L, _dispatchKey);
          try {
            _m.invoke(null, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
      } catch (final Throwable _failure) {
        // the parser is only closed for non-negative keys
        if (_dispatchKey >= 0L && (_guard != null || _parser != null)) {
          try {
            _parser.close();
          } catch (final Throwable _closeFailure) {
            // A failure while closing is attached to the original with addSuppressed instead of
            // replacing it, so the first cause is what the caller sees.
            _failure.addSuppressed(_closeFailure);
          }
        }
        throw _failure;
      }
      if (_guard != null || _parser != null) {
        _parser.close();
      }
    } catch (final StopParsing _sp) {
    }
    // A StopParsing thrown anywhere in the descent passes through the failure path above and is
    // swallowed by the outer catch, so stopping early returns the handler like a normal finish.
    return _handler;
  }

  /**
   * Reads one JSON object whose START_OBJECT is the current token. An instance call on the handler
   * with the object key and the enter key in three parts decides whether to enter: on true the
   * parser steps inside and a static call in readFields' (key, parser, handler) shape reads the
   * members, on false skipChildren jumps over them. Either way the object must then sit on
   * END_OBJECT, where a second handler call chooses between moving past it and throwing
   * StopParsing.
   */
  private static void readObject(final String _objKey, final JsonParser _parser, final long _dispatchKey, final JsonHandler _handler) throws IOException {
    try {
      // Each step gets its own key, derived from the incoming one by xor with a distinct constant:
      // enter, fields, exit and report.
      final long _enterKey = _dispatchKey ^ 0x15030f11082eL;
      final int _enterA = (int)(_enterKey >>> 32);
      final int _enterB = (int)(_enterKey << 32 >>> 48);
      final int _enterC = (int)(_enterKey << 48 >>> 48);
      final long _fieldsKey = _dispatchKey ^ 0x3c05c5725e15L;
      final long _exitKey = _dispatchKey ^ 0x10b108ec668cL;
      final long _reportKey = _dispatchKey ^ 0x6f8a6f224473L;
      // The report key travels as int, short and char parts, matching reportUnexpectedToken's
      // parameters, which rejoin them into exactly this long.
      final int _reportA = (int)(_reportKey >>> 32);
      final int _reportB = (int)(_reportKey << 32 >>> 48);
      final int _reportC = (int)(_reportKey << 48 >>> 48);
      final String[] _guard = StringTable.table();
      final JsonToken _tk = _parser.currentToken();
      if (_guard == null && _tk == JsonToken.START_OBJECT) {
        final boolean _allow;
        {
          // The handler is the receiver here, unlike the static reader calls, and its answer must
          // be a non-null Boolean, since unboxing a null result throws NullPointerException.
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_enterA, _objKey, (short)_enterB, (char)_enterC);
          final Method _m = CodeWithMeReflection.findMethod(-2233475667168741543L, _dispatchKey);
          try {
            _allow = (Boolean)_m.invoke(_handler, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
        if (_allow) {
          // Stepping off START_OBJECT puts the parser on the first FIELD_NAME, or straight on
          // END_OBJECT for an empty object.
          _parser.nextToken();
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_fieldsKey, _parser, _handler);
          final Method _m = CodeWithMeReflection.findMethod(-2233225977655639274L, _dispatchKey);
          try {
            _m.invoke(null, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
        else {
          // skipChildren leaves the parser on the matching END_OBJECT, so a skipped object also
          // passes the end check below.
          _parser.skipChildren();
        }

        // Once the members are read the parser is expected on END_OBJECT; any other token goes to
        // the report call instead of the end callback.
        final JsonToken _tk2 = _parser.currentToken();
        if (_tk2 == JsonToken.END_OBJECT) {
          final boolean _end;
          {
            final Object[] _packedArgs = CodeWithMeReflection.packArgs(_objKey, _exitKey);
            final Method _m = CodeWithMeReflection.findMethod(-2233308891947769776L, _dispatchKey);
            try {
              _end = (Boolean)_m.invoke(_handler, _packedArgs);
            } catch (final InvocationTargetException ite) {
              throw ite.getTargetException();
            }
          }
          if (_end) {
            // Moving past END_OBJECT leaves the parser on the token after the object, which is
            // what the enclosing reader reads next.
            _parser.nextToken();
            return;
          }
          // A false end answer aborts the whole parse, not just this object; the outer catch
          // rethrows the StopParsing unchanged for parseInto to swallow.
          throw new StopParsing();
        }
        final Object[] _packedArgs = CodeWithMeReflection.packArgs(_reportA, _tk2, (short)_reportB, (char)_reportC);
        final Method _m = CodeWithMeReflection.findMethod(-2233129666214402345L, _dispatchKey);
        try {
          _m.invoke(null, _packedArgs);
        } catch (final InvocationTargetException ite) {
          throw ite.getTargetException();
        }
        // The report call is the last action on this path and the parser is not advanced, so a
        // report that returns normally leaves the offending token current for the caller.
        return;
      }

      // Reached when the current token is not START_OBJECT or StringTable.table() returned a
      // non-null value.
      final Object[] _packedArgs = CodeWithMeReflection.packArgs(_reportA, _tk, (short)_reportB, (char)_reportC);
      final Method _m = CodeWithMeReflection.findMethod(-2233129666214402345L, _dispatchKey);
      try {
        _m.invoke(null, _packedArgs);
      } catch (final InvocationTargetException ite) {
        throw ite.getTargetException();
      }
    } catch (final Throwable t) {
      // Every Throwable, including StopParsing and unwrapped handler exceptions, is rethrown
      // unchanged; sneakyThrow lets checked ones out although only IOException is declared.
      throw sneakyThrow(t);
    }
  }

  /**
   * Loops over the members of an object once the parser stands past its START_OBJECT. For each
   * FIELD_NAME it reads the name, steps to the value and hands name, parser, key and handler to a
   * static call in readValue's shape, which must leave the parser on the next FIELD_NAME or
   * END_OBJECT because this loop never advances after it. END_OBJECT ends the loop without being
   * consumed, so readObject's end check still sees it.
   */
  private static void readFields(final long _parserTag, final JsonParser _parser, final JsonHandler _jh) throws IOException {
    try {
      final long _valueKey = _parserTag ^ 0x2c22da720fd7L;
      final long _reportKey = _parserTag ^ 0x538faa501a66L;
      final int _reportA = (int)(_reportKey >>> 32);
      final int _reportB = (int)(_reportKey << 32 >>> 48);
      final int _reportC = (int)(_reportKey << 48 >>> 48);
      final String[] _guard = StringTable.table();
      do {
        final JsonToken _tk = _parser.currentToken();
        if (_tk == JsonToken.FIELD_NAME) {
          // The name is read while FIELD_NAME is current, before nextToken moves the parser onto
          // the value.
          final String _f = _parser.getCurrentName();
          _parser.nextToken();
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_f, _parser, _valueKey, _jh);
          final Method _m = CodeWithMeReflection.findMethod(-4677229014222091057L, _parserTag);
          try {
            _m.invoke(null, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
        else {
          // With a non-null table value neither end token returns here, and the do-while stops
          // after this one pass.
          if (_guard == null) {
            if (_tk == JsonToken.END_OBJECT) {
              return;
            }
            // END_ARRAY only ends the loop for positive tags
            if (_parserTag > 0L && _tk == JsonToken.END_ARRAY) {
              return;
            }
          }
          // Any other token, such as a bare value where a name belongs, is reported; since the
          // parser is not advanced, the loop meets the same token again unless the report call
          // throws.
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_reportA, _tk, (short)_reportB, (char)_reportC);
          final Method _m = CodeWithMeReflection.findMethod(-4677154910526687038L, _parserTag);
          try {
            _m.invoke(null, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
      } while (_guard == null);
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Reads the value the parser currently stands on, choosing by token: a scalar goes to a handler
   * callback with the field name and the token's text, an object or array start goes to a nested
   * reader call in the shared (name, parser, key, handler) shape, and anything else ends in an
   * error message. Nested calls are expected to leave the parser just past the value, as the
   * scalar path does with its own nextToken.
   */
  private static void readValue(final String _fieldName, final JsonParser _parser, final long _dispatchKey, final JsonHandler _handler) throws IOException {
    try {
      final long _scalarKey = _dispatchKey ^ 0x1318d177c882L;
      final long _objectKey = _dispatchKey ^ 0x10271f0051c2L;
      // readArray xors this same constant onto the key it receives for its elements, so if it is
      // given this arrayKey its elements get back the key this method received, since K ^ C ^ C ==
      // K.
      final long _arrayKey = _dispatchKey ^ 0x4e6ef0bbf855L;
      final String[] _guard = StringTable.table();
      final JsonToken _tk = _parser.currentToken();
      // Scalar tokens are strings, numbers, true, false and null; getText returns their text, e.g.
      // 42 as "42" and null as "null", so the handler always receives text and never typed values.
      if (_guard == null && _tk.isScalarValue()) {
        final boolean _allow;
        {
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_fieldName, _parser.getText(), _scalarKey);
          final Method _m = CodeWithMeReflection.findMethod(-5709754260160728504L, _dispatchKey);
          try {
            _allow = (Boolean)_m.invoke(_handler, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
        if (_allow) {
          _parser.nextToken();
          return;
        }
        // A false answer from the scalar callback throws StopParsing, so no further fields or
        // elements are read at all.
        throw new StopParsing();
      }

      // Only positive keys take this branch; whenever StringTable.table() is non-null, an object
      // start goes to the else branch below instead.
      if (_guard == null && _dispatchKey > 0L) {
        if (_tk == JsonToken.START_OBJECT) {
          // An object value is read with the field name and objectKey, in the same argument order
          // parseInto uses.
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_fieldName, _parser, _objectKey, _handler);
          final Method _m = CodeWithMeReflection.findMethod(-5709988225116692738L, _dispatchKey);
          try {
            _m.invoke(null, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
          return;
        }
        if (_tk == JsonToken.START_ARRAY) {
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_fieldName, _parser, _arrayKey, _handler);
          final Method _m = CodeWithMeReflection.findMethod(-5709830634284019158L, _dispatchKey);
          try {
            _m.invoke(null, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
          return;
        }
      }
      else if (_tk == JsonToken.START_OBJECT) {
        // for non-positive keys an object start goes to the array reader
        final Object[] _packedArgs = CodeWithMeReflection.packArgs(_fieldName, _parser, _arrayKey, _handler);
        final Method _m = CodeWithMeReflection.findMethod(-5709830634284019158L, _dispatchKey);
        try {
          _m.invoke(null, _packedArgs);
        } catch (final InvocationTargetException ite) {
          throw ite.getTargetException();
        }
        // With a non-null table value this return is skipped, and the error message below is
        // produced after the array reader call.
        if (_guard == null) {
          return;
        }
      }

      // Every token no branch returned for ends here, for example END_ARRAY, or START_ARRAY under
      // a non-positive key: the message is a decoded string-table prefix followed by the token's
      // enum name, passed to a static call taking one String, the shape of fail.
      final String _tokenName = _tk.name();
      final Object[] _packedArgs = CodeWithMeReflection.packArgs(decodeString(-457565370 - -(char) -14182, -457565370 - -26934, (int)_dispatchKey) + _tokenName);
      final Method _m = CodeWithMeReflection.findMethod(-5709638961520887083L, _dispatchKey);
      try {
        _m.invoke(null, _packedArgs);
      } catch (final InvocationTargetException ite) {
        throw ite.getTargetException();
      }
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Reads one JSON array whose START_ARRAY is current, mirroring readObject: an instance call on
   * the handler with the enter key and array key decides whether to walk the elements or
   * skipChildren over them, then END_ARRAY triggers an exit callback whose false answer throws
   * StopParsing. Each element goes, with a null name, to a static call in readValue's shape until
   * END_ARRAY is current; that call must advance the parser, since this loop never does.
   */
  private static void readArray(final String _arrayKey, final JsonParser _parser, final long _dispatchKey, final JsonHandler _handler) throws IOException {
    try {
      final long _enterKey = _dispatchKey ^ 0x59c58b1a3dbcL;
      final long _elementKey = _dispatchKey ^ 0x4e6ef0bbf855L;
      final long _exitKey = _dispatchKey ^ 0x3b152416195eL;
      final long _reportKey = _dispatchKey ^ 0x31c38099ede4L;
      final int _reportA = (int)(_reportKey >>> 32);
      final int _reportB = (int)(_reportKey << 32 >>> 48);
      final int _reportC = (int)(_reportKey << 48 >>> 48);
      final String[] _guard = StringTable.table();
      final JsonToken _tk = _parser.currentToken();
      if (_guard == null && _tk == JsonToken.START_ARRAY) {
        final boolean _enter;
        {
          final Object[] _packedArgs = CodeWithMeReflection.packArgs(_enterKey, _arrayKey);
          final Method _m = CodeWithMeReflection.findMethod(5230286845585361948L, _dispatchKey);
          try {
            _enter = (Boolean)_m.invoke(_handler, _packedArgs);
          } catch (final InvocationTargetException ite) {
            throw ite.getTargetException();
          }
        }
        if (_enter) {
          _parser.nextToken();
          // An empty array goes from START_ARRAY straight to END_ARRAY with the nextToken above,
          // so no element call is made.
          while (_parser.currentToken() != JsonToken.END_ARRAY) {
            final Object[] _packedArgs = CodeWithMeReflection.packArgs(null, _parser, _elementKey, _handler);
            final Method _m = CodeWithMeReflection.findMethod(5230164273399708493L, _dispatchKey);
            try {
              _m.invoke(null, _packedArgs);
            } catch (final InvocationTargetException ite) {
              throw ite.getTargetException();
            }
          }
        }
        else {
          // When entering is refused the handler never sees the elements, but the exit callback
          // below still runs because skipChildren stops on the matching END_ARRAY.
          _parser.skipChildren();
        }

        final JsonToken _tk2 = _parser.currentToken();
        if (_tk2 == JsonToken.END_ARRAY) {
          final boolean _exit;
          {
            final Object[] _packedArgs = CodeWithMeReflection.packArgs(_arrayKey, _exitKey);
            final Method _m = CodeWithMeReflection.findMethod(5230306630267125893L, _dispatchKey);
            try {
              _exit = (Boolean)_m.invoke(_handler, _packedArgs);
            } catch (final InvocationTargetException ite) {
              throw ite.getTargetException();
            }
          }
          // Stepping past END_ARRAY positions the parser on the token after the array for the
          // reader that called this one.
          if (_exit) {
            _parser.nextToken();
            return;
          }
          throw new StopParsing();
        }
        // A token other than END_ARRAY here is reported with the report key's three parts,
        // matching reportUnexpectedToken's parameters.
        final Object[] _packedArgs = CodeWithMeReflection.packArgs(_reportA, _tk2, (short)_reportB, (char)_reportC);
        final Method _m = CodeWithMeReflection.findMethod(5230097741863767872L, _dispatchKey);
        try {
          _m.invoke(null, _packedArgs);
        } catch (final InvocationTargetException ite) {
          throw ite.getTargetException();
        }
        return;
      }

      // Reached when the starting token is not START_ARRAY or StringTable.table() returned a
      // non-null value.
      final Object[] _packedArgs = CodeWithMeReflection.packArgs(_reportA, _tk, (short)_reportB, (char)_reportC);
      final Method _m = CodeWithMeReflection.findMethod(5230097741863767872L, _dispatchKey);
      try {
        _m.invoke(null, _packedArgs);
      } catch (final InvocationTargetException ite) {
        throw ite.getTargetException();
      }
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Rejoins the three key parts into one long exactly as dispatch does, then builds a message from
   * a decoded string-table prefix and the token's enum name and passes it to a static call taking
   * one String, the shape of fail. The long selects the target, and its low 32 bits serve as the
   * decode mask.
   */
  private static void reportUnexpectedToken(final int _dispatchId, final JsonToken _t, final short _dispatchPat, final char _expectedPat) throws IOException {
    try {
      final long _dispatchKey = (long)_dispatchId << 32 | (long)_dispatchPat << 48 >>> 32 | (long)_expectedPat << 48 >>> 48;
      final String _dn = _t.name();
      final Object[] _packedArgs = CodeWithMeReflection.packArgs(decodeString(-1801950360 - -(char) -29976, -1801950360 - -(char) -27869, (int)_dispatchKey) + _dn);
      final Method _m = CodeWithMeReflection.findMethod(-6525093326042747036L, _dispatchKey);
      try {
        _m.invoke(null, _packedArgs);
      } catch (final InvocationTargetException ite) {
        throw ite.getTargetException();
      }
    } catch (final Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Throws DecodeException carrying the given message, so a call to it never returns normally.
   */
  @SuppressWarnings("unused")
  private static void fail(final String msg) throws IOException {
    throw new DecodeException(msg);
  }

  /**
   * Identity: returns its argument unchanged, with no unwrapping of causes.
   */
  @SuppressWarnings("unused")
  private static Throwable unwrap(final Throwable t) {
    return t;
  }

  // lazily decodes an entry of the string table and caches it
  private static String decodeString(final int idx, final int keyBits, final int mask) {
    // The table index is the low 16 bits of idx ^ mask ^ 22374; e.g. when idx ^ mask equals 22374
    // the index is 0.
    final int so = ((idx ^ mask) ^ 22374);
    final int sid = (so & 65535);
    // Once an entry is decoded, later calls return the cached string whatever keyBits and mask
    // they pass, so the first call for an index fixes its value.
    if ((stringCache[sid] == null)) {
      final char[] sbuf = stringTable[sid].toCharArray();
      int key1;
      final int keyOffset;
      {
        // The low byte of the entry's still-encoded first char picks one of 256 offsets, cases 0
        // to 254 plus default for 255; it is read before the loop below overwrites that char.
        final int selector = ((sbuf[0] & 0xff));
        int shift;
        switch (selector) {
          case 0: {
            shift = 50;
            break;
          }
          case 1: {
            shift = 244;
            break;
          }
          case 2: {
            shift = 153;
            break;
          }
          case 3: {
            shift = 98;
            break;
          }
          case 4: {
            shift = 69;
            break;
          }
          case 5: {
            shift = 141;
            break;
          }
          case 6: {
            shift = 229;
            break;
          }
          case 7: {
            shift = 94;
            break;
          }
          case 8: {
            shift = 221;
            break;
          }
          case 9: {
            shift = 247;
            break;
          }
          case 10: {
            shift = 240;
            break;
          }
          case 11: {
            shift = 205;
            break;
          }
          case 12: {
            shift = 108;
            break;
          }
          case 13: {
            shift = 30;
            break;
          }
          case 14: {
            shift = 58;
            break;
          }
          case 15: {
            shift = 22;
            break;
          }
          case 16: {
            shift = 93;
            break;
          }
          case 17: {
            shift = 184;
            break;
          }
          case 18: {
            shift = 170;
            break;
          }
          case 19: {
            shift = 115;
            break;
          }
          case 20: {
            shift = 38;
            break;
          }
          case 21: {
            shift = 5;
            break;
          }
          case 22: {
            shift = 47;
            break;
          }
          case 23: {
            shift = 159;
            break;
          }
          case 24: {
            shift = 7;
            break;
          }
          case 25: {
            shift = 75;
            break;
          }
          case 26: {
            shift = 200;
            break;
          }
          case 27: {
            shift = 132;
            break;
          }
          case 28: {
            shift = 227;
            break;
          }
          case 29: {
            shift = 11;
            break;
          }
          case 30: {
            shift = 155;
            break;
          }
          case 31: {
            shift = 70;
            break;
          }
          case 32: {
            shift = 92;
            break;
          }
          case 33: {
            shift = 79;
            break;
          }
          case 34: {
            shift = 43;
            break;
          }
          case 35: {
            shift = 194;
            break;
          }
          case 36: {
            shift = 162;
            break;
          }
          case 37: {
            shift = 188;
            break;
          }
          case 38: {
            shift = 57;
            break;
          }
          case 39: {
            shift = 67;
            break;
          }
          case 40: {
            shift = 197;
            break;
          }
          case 41: {
            shift = 202;
            break;
          }
          case 42: {
            shift = 37;
            break;
          }
          case 43: {
            shift = 181;
            break;
          }
          case 44: {
            shift = 161;
            break;
          }
          case 45: {
            shift = 230;
            break;
          }
          case 46: {
            shift = 1;
            break;
          }
          case 47: {
            shift = 54;
            break;
          }
          case 48: {
            shift = 137;
            break;
          }
          case 49: {
            shift = 60;
            break;
          }
          case 50: {
            shift = 248;
            break;
          }
          case 51: {
            shift = 166;
            break;
          }
          case 52: {
            shift = 175;
            break;
          }
          case 53: {
            shift = 123;
            break;
          }
          case 54: {
            shift = 104;
            break;
          }
          case 55: {
            shift = 59;
            break;
          }
          case 56: {
            shift = 223;
            break;
          }
          case 57: {
            shift = 209;
            break;
          }
          case 58: {
            shift = 180;
            break;
          }
          case 59: {
            shift = 63;
            break;
          }
          case 60: {
            shift = 226;
            break;
          }
          case 61: {
            shift = 23;
            break;
          }
          case 62: {
            shift = 214;
            break;
          }
          case 63: {
            shift = 139;
            break;
          }
          case 64: {
            shift = 138;
            break;
          }
          case 65: {
            shift = 35;
            break;
          }
          case 66: {
            shift = 218;
            break;
          }
          case 67: {
            shift = 140;
            break;
          }
          case 68: {
            shift = 246;
            break;
          }
          case 69: {
            shift = 73;
            break;
          }
          case 70: {
            shift = 91;
            break;
          }
          case 71: {
            shift = 239;
            break;
          }
          case 72: {
            shift = 253;
            break;
          }
          case 73: {
            shift = 142;
            break;
          }
          case 74: {
            shift = 232;
            break;
          }
          case 75: {
            shift = 215;
            break;
          }
          case 76: {
            shift = 56;
            break;
          }
          case 77: {
            shift = 224;
            break;
          }
          case 78: {
            shift = 27;
            break;
          }
          case 79: {
            shift = 158;
            break;
          }
          case 80: {
            shift = 217;
            break;
          }
          case 81: {
            shift = 238;
            break;
          }
          case 82: {
            shift = 82;
            break;
          }
          case 83: {
            shift = 3;
            break;
          }
          case 84: {
            shift = 68;
            break;
          }
          case 85: {
            shift = 0;
            break;
          }
          case 86: {
            shift = 182;
            break;
          }
          case 87: {
            shift = 76;
            break;
          }
          case 88: {
            shift = 250;
            break;
          }
          case 89: {
            shift = 125;
            break;
          }
          case 90: {
            shift = 135;
            break;
          }
          case 91: {
            shift = 178;
            break;
          }
          case 92: {
            shift = 160;
            break;
          }
          case 93: {
            shift = 72;
            break;
          }
          case 94: {
            shift = 18;
            break;
          }
          case 95: {
            shift = 15;
            break;
          }
          case 96: {
            shift = 4;
            break;
          }
          case 97: {
            shift = 210;
            break;
          }
          case 98: {
            shift = 163;
            break;
          }
          case 99: {
            shift = 157;
            break;
          }
          case 100: {
            shift = 61;
            break;
          }
          case 101: {
            shift = 64;
            break;
          }
          case 102: {
            shift = 243;
            break;
          }
          case 103: {
            shift = 112;
            break;
          }
          case 104: {
            shift = 172;
            break;
          }
          case 105: {
            shift = 17;
            break;
          }
          case 106: {
            shift = 196;
            break;
          }
          case 107: {
            shift = 78;
            break;
          }
          case 108: {
            shift = 185;
            break;
          }
          case 109: {
            shift = 77;
            break;
          }
          case 110: {
            shift = 126;
            break;
          }
          case 111: {
            shift = 192;
            break;
          }
          case 112: {
            shift = 151;
            break;
          }
          case 113: {
            shift = 20;
            break;
          }
          case 114: {
            shift = 14;
            break;
          }
          case 115: {
            shift = 107;
            break;
          }
          case 116: {
            shift = 117;
            break;
          }
          case 117: {
            shift = 189;
            break;
          }
          case 118: {
            shift = 179;
            break;
          }
          case 119: {
            shift = 52;
            break;
          }
          case 120: {
            shift = 171;
            break;
          }
          case 121: {
            shift = 97;
            break;
          }
          case 122: {
            shift = 242;
            break;
          }
          case 123: {
            shift = 33;
            break;
          }
          case 124: {
            shift = 220;
            break;
          }
          case 125: {
            shift = 133;
            break;
          }
          case 126: {
            shift = 71;
            break;
          }
          case 127: {
            shift = 100;
            break;
          }
          case 128: {
            shift = 149;
            break;
          }
          case 129: {
            shift = 24;
            break;
          }
          case 130: {
            shift = 118;
            break;
          }
          case 131: {
            shift = 216;
            break;
          }
          case 132: {
            shift = 173;
            break;
          }
          case 133: {
            shift = 13;
            break;
          }
          case 134: {
            shift = 46;
            break;
          }
          case 135: {
            shift = 169;
            break;
          }
          case 136: {
            shift = 103;
            break;
          }
          case 137: {
            shift = 145;
            break;
          }
          case 138: {
            shift = 254;
            break;
          }
          case 139: {
            shift = 21;
            break;
          }
          case 140: {
            shift = 231;
            break;
          }
          case 141: {
            shift = 195;
            break;
          }
          case 142: {
            shift = 8;
            break;
          }
          case 143: {
            shift = 55;
            break;
          }
          case 144: {
            shift = 28;
            break;
          }
          case 145: {
            shift = 74;
            break;
          }
          case 146: {
            shift = 111;
            break;
          }
          case 147: {
            shift = 237;
            break;
          }
          case 148: {
            shift = 80;
            break;
          }
          case 149: {
            shift = 31;
            break;
          }
          case 150: {
            shift = 167;
            break;
          }
          case 151: {
            shift = 222;
            break;
          }
          case 152: {
            shift = 204;
            break;
          }
          case 153: {
            shift = 129;
            break;
          }
          case 154: {
            shift = 174;
            break;
          }
          case 155: {
            shift = 81;
            break;
          }
          case 156: {
            shift = 62;
            break;
          }
          case 157: {
            shift = 143;
            break;
          }
          case 158: {
            shift = 128;
            break;
          }
          case 159: {
            shift = 29;
            break;
          }
          case 160: {
            shift = 95;
            break;
          }
          case 161: {
            shift = 252;
            break;
          }
          case 162: {
            shift = 89;
            break;
          }
          case 163: {
            shift = 88;
            break;
          }
          case 164: {
            shift = 48;
            break;
          }
          case 165: {
            shift = 176;
            break;
          }
          case 166: {
            shift = 203;
            break;
          }
          case 167: {
            shift = 114;
            break;
          }
          case 168: {
            shift = 154;
            break;
          }
          case 169: {
            shift = 96;
            break;
          }
          case 170: {
            shift = 208;
            break;
          }
          case 171: {
            shift = 228;
            break;
          }
          case 172: {
            shift = 65;
            break;
          }
          case 173: {
            shift = 36;
            break;
          }
          case 174: {
            shift = 241;
            break;
          }
          case 175: {
            shift = 156;
            break;
          }
          case 176: {
            shift = 116;
            break;
          }
          case 177: {
            shift = 44;
            break;
          }
          case 178: {
            shift = 121;
            break;
          }
          case 179: {
            shift = 6;
            break;
          }
          case 180: {
            shift = 147;
            break;
          }
          case 181: {
            shift = 177;
            break;
          }
          case 182: {
            shift = 105;
            break;
          }
          case 183: {
            shift = 39;
            break;
          }
          case 184: {
            shift = 83;
            break;
          }
          case 185: {
            shift = 245;
            break;
          }
          case 186: {
            shift = 234;
            break;
          }
          case 187: {
            shift = 183;
            break;
          }
          case 188: {
            shift = 41;
            break;
          }
          case 189: {
            shift = 26;
            break;
          }
          case 190: {
            shift = 90;
            break;
          }
          case 191: {
            shift = 211;
            break;
          }
          case 192: {
            shift = 12;
            break;
          }
          case 193: {
            shift = 236;
            break;
          }
          case 194: {
            shift = 201;
            break;
          }
          case 195: {
            shift = 130;
            break;
          }
          case 196: {
            shift = 66;
            break;
          }
          case 197: {
            shift = 87;
            break;
          }
          case 198: {
            shift = 152;
            break;
          }
          case 199: {
            shift = 84;
            break;
          }
          case 200: {
            shift = 146;
            break;
          }
          case 201: {
            shift = 16;
            break;
          }
          case 202: {
            shift = 251;
            break;
          }
          case 203: {
            shift = 212;
            break;
          }
          case 204: {
            shift = 124;
            break;
          }
          case 205: {
            shift = 85;
            break;
          }
          case 206: {
            shift = 219;
            break;
          }
          case 207: {
            shift = 168;
            break;
          }
          case 208: {
            shift = 51;
            break;
          }
          case 209: {
            shift = 193;
            break;
          }
          case 210: {
            shift = 113;
            break;
          }
          case 211: {
            shift = 2;
            break;
          }
          case 212: {
            shift = 134;
            break;
          }
          case 213: {
            shift = 136;
            break;
          }
          case 214: {
            shift = 187;
            break;
          }
          case 215: {
            shift = 131;
            break;
          }
          case 216: {
            shift = 122;
            break;
          }
          case 217: {
            shift = 199;
            break;
          }
          case 218: {
            shift = 198;
            break;
          }
          case 219: {
            shift = 164;
            break;
          }
          case 220: {
            shift = 19;
            break;
          }
          case 221: {
            shift = 102;
            break;
          }
          case 222: {
            shift = 207;
            break;
          }
          case 223: {
            shift = 249;
            break;
          }
          case 224: {
            shift = 34;
            break;
          }
          case 225: {
            shift = 49;
            break;
          }
          case 226: {
            shift = 10;
            break;
          }
          case 227: {
            shift = 99;
            break;
          }
          case 228: {
            shift = 150;
            break;
          }
          case 229: {
            shift = 186;
            break;
          }
          case 230: {
            shift = 190;
            break;
          }
          case 231: {
            shift = 144;
            break;
          }
          case 232: {
            shift = 40;
            break;
          }
          case 233: {
            shift = 101;
            break;
          }
          case 234: {
            shift = 109;
            break;
          }
          case 235: {
            shift = 25;
            break;
          }
          case 236: {
            shift = 233;
            break;
          }
          case 237: {
            shift = 206;
            break;
          }
          case 238: {
            shift = 148;
            break;
          }
          case 239: {
            shift = 213;
            break;
          }
          case 240: {
            shift = 32;
            break;
          }
          case 241: {
            shift = 235;
            break;
          }
          case 242: {
            shift = 9;
            break;
          }
          case 243: {
            shift = 120;
            break;
          }
          case 244: {
            shift = 53;
            break;
          }
          case 245: {
            shift = 225;
            break;
          }
          case 246: {
            shift = 110;
            break;
          }
          case 247: {
            shift = 127;
            break;
          }
          case 248: {
            shift = 45;
            break;
          }
          case 249: {
            shift = 42;
            break;
          }
          case 250: {
            shift = 191;
            break;
          }
          case 251: {
            shift = 255;
            break;
          }
          case 252: {
            shift = 106;
            break;
          }
          case 253: {
            shift = 86;
            break;
          }
          case 254: {
            shift = 165;
            break;
          }
          default: {
            shift = 119;
            break;
          }
        }
        keyOffset = shift;
      }
      // Both starting keys are bytes of keyBits ^ mask reduced by the offset modulo 256: for
      // 0x1234 and an offset of 0x10, key1 = 0x34 - 0x10 = 0x24 and key2 = 0x12 - 0x10 = 0x02,
      // while a smaller byte wraps, as 0x05 - 0x10 gives 0xF5.
      key1 = ((((keyBits ^ mask) & 255) - keyOffset) & 255);
      int key2;
      {
        key2 = ((((((keyBits ^ mask) & 0xffff)) >>> 8) - keyOffset) & 255);
      }
      int k = key1;
      int k2 = key2;
      // Even positions use k and odd positions k2, so the chars decode as two interleaved streams;
      // after each char its key becomes its own 8-bit right rotation by 3 xored with the char just
      // decoded, e.g. 0x01 rotates to 0x20. Because each key depends on decoded output, an entry
      // can only be decoded from its first char onward.
      for (int i = 0; (i < sbuf.length); i++) {
        if ((i % 2) == 0) {
          sbuf[i] = (char)(sbuf[i] ^ k);
          {
            k = ((k >>> 3 | k << 5) ^ sbuf[i]) & 0xff;
          }
        }
        else {
          sbuf[i] = (char)(sbuf[i] ^ k2);
          {
            k2 = ((k2 >>> 3 | k2 << 5) ^ sbuf[i]) & 0xff;
          }
        }
      }
      // Interned and stored in the slot of the same index, so stringTable and stringCache stay
      // aligned.
      stringCache[sid] = new String(sbuf).intern();
    }
    return stringCache[sid];
  }

  // rethrows a checked throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The cast to T is unchecked and does nothing at run time; at the call sites, written as throw
    // sneakyThrow(t), T is inferred as RuntimeException, so any Throwable leaves with its own type
    // and stack trace, and the return type exists only so that the throw statement satisfies flow
    // analysis.
    throw (T)thrown;
  }
}
