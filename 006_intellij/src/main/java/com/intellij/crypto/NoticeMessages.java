/*
 * Returns notices chosen by a case number, decrypting each once and caching it. The static
 * initializer gets a key from MixedKey and decrypts two packed strings into per-notice encrypted
 * sources. lookupNotice XORs its long first argument, that key and a per-case constant into a
 * seed; decryptString uses the seed's low 15 bits as the sources slot and the full seed as the DES
 * key, with a Cipher triple kept for each thread id.
 */
package com.intellij.crypto;

import com.intellij.ide.bits.MixedKey;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class NoticeMessages {

    private static final long key;
    private static final String[] sources;
    private static final String[] cache;
    /**
     * Thread id to Object[3] of Cipher, SecretKeyFactory and zero IV, created the first time that
     * thread decrypts an uncached notice.
     */
    private static final Map threadCipherState = new HashMap(13);
    static {
        key = MixedKey.create( -2508839299802430353L, -8532824132062429981L, null ).next( 163796660151911L );
        sources = decryptAndSplit( "", "", key );
        // Nine slots, matching the fixed array decryptAndSplit returns; a null entry means not yet
        // decrypted.
        cache = new String[sources.length];
    }


    static private String[] decryptAndSplit( String first, String second, long seed ){
        try {
            long keySeed = seed ^ 0x41dd681cdefdL;

            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keySeed >>> 56);
            for ( int n = 1; n < 8; ++n ){
                keyBytes[n] = (byte) (keySeed << n * 8 >>> 56);
            }
            SecretKey desKey = factory.generateSecret( new DESKeySpec( keyBytes ));

            IvParameterSpec zeroIv = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, desKey, zeroIv);

            // The two strings together may carry at most 9 chunks; unfilled slots stay null.
            String[] sa = new String[9];
            int cnt = 0;

            // every chunk after the first is preceded by a char holding its length
            int sLen = first.length();
            char step = 32;
            int i = -1;
            while ( true ){
                i++;
                // Trace: the first chunk is chars 0..31; i becomes 32, the char there gives the
                // next length L, and the next pass reads chars 33..32+L. Each doFinal resets the
                // cipher, so chunks decrypt independently.
                sa[cnt++] = decode( cipher.doFinal( first.substring( i, i + step ).getBytes( "ISO-8859-1" ))).intern();
                if ( (i += step) >= sLen ){
                    break;
                }
                step = first.charAt( i );
            }

            sLen = second.length();
            // The second string starts with a 24-char chunk and keeps filling sa after the first
            // string's entries.
            step = 24;
            i = -1;
            while ( true ){
                i++;
                sa[cnt++] = decode( cipher.doFinal( second.substring( i, i + step ).getBytes( "ISO-8859-1" ))).intern();
                if ( (i += step) >= sLen ){
                    break;
                }
                step = second.charAt( i );
            }

            return ( sa );
        } catch( Throwable e ){
            throw rethrow( e );
        }
    }

    public static String lookupNotice( long s1, int s2 ){
        // Each seed below is constant ^ s1 ^ key, so s1 decides both the slot and the DES key.
        long validatedKey = s1 ^ key;

        // Cases 0 through 7 are handled; any other s2 gets an IllegalArgumentException whose text
        // is a decrypted notice followed by s2.
        switch( s2 ){
            case 0: return decryptString( 6523, 0x4d98e5174f72740L ^ validatedKey );
            case 1: return decryptString( 22423, 0x51293784376869afL ^ validatedKey );
            case 2: return decryptString( 3253, 0x41c76484f696328aL ^ validatedKey );
            case 3: return decryptString( 4744, 0x7fa3c6f15c02cb2L ^ validatedKey );
            case 4: return decryptString( 17896, 0x2adc84941f8e7bd6L ^ validatedKey );
            case 5: return decryptString( 10649, 0x51dfd77aac2897a0L ^ validatedKey );
            case 6: return decryptString( 23424, 0x11b51b0ec62365bdL ^ validatedKey );
            case 7: return decryptString( 23139, 0x1a8f3822b8e6e45fL ^ validatedKey );
        }

        throw new IllegalArgumentException( decryptString( 602, 0x7cfac168233cbc69L ^ validatedKey ) + s2 );
    }

    private static String decryptString( int index, long seed ){
        try {
            // Example: index 0x7dd3 with seed low bits 0 gives 0x7dd3 ^ 0x7dd0 = 3; a result
            // outside 0..8 throws ArrayIndexOutOfBoundsException.
            int validIndex = index ^ (int)( seed & 0x7fffL ) ^ 0x7dd0;
            // Once a slot is filled, later calls skip decryption, so only the first request's seed
            // must yield the right key.
            if ( cache[validIndex] == null ){

                Object[] state;
                try {
                    Long tid = Thread.currentThread().getId();
                    // Keyed by thread id, each thread reuses its own Cipher rather than
                    // re-initialising one another thread is using.
                    state = (Object[]) threadCipherState.get( tid );

                    if ( state == null ){
                        state = new Object[3];
                        state[0] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                        state[1] = SecretKeyFactory.getInstance( "DES" );
                        state[2] = new IvParameterSpec( new byte[8] );
                        threadCipherState.put( tid, state );
                    }
                } catch( Exception e ){
                    throw new RuntimeException( "", e );
                }

                byte[] bytes = new byte[8];
                bytes[0] = (byte) (seed >>> 56);

                // The full 64-bit seed becomes eight big-endian key bytes, the same layout
                // decryptAndSplit uses.
                for ( int n = 1; n < 8; ++n ){
                    final int shift = n * 8;
                    final byte b = (byte) (seed << shift >>> 56);
                    bytes[n] = b;
                }

                DESKeySpec spec = new DESKeySpec( bytes );

                final SecretKey key_b = ((SecretKeyFactory)state[1]).generateSecret( spec );
                ((Cipher)state[0]).init(Cipher.DECRYPT_MODE, key_b, (IvParameterSpec)state[2]);

                bytes = sources[validIndex].getBytes( "ISO-8859-1" );
                // The decrypted bytes go through decode and are stored unchanged for later calls.
                cache[validIndex] = decode( ((Cipher)state[0]).doFinal( bytes ) );
            }
            return ( cache[validIndex] );
        } catch( Throwable e ){
            throw rethrow( e );
        }
    }

    // Decodes one-, two- and three-byte sequences; bytes below 0xC0 map directly to chars
    private static String decode( byte[] bytes ){
        int count = 0;
        int length = bytes.length;
        char[] chars = new char[length];
        for ( int i = 0; i < length; i++ ){
            int lead = 0xff & bytes[i];
            // Bytes below 0xC0 become one char each; 0xC0 to 0xDF start a two-byte sequence, and
            // higher leads start a three-byte one.
            if ( lead < 192 ){
                chars[count++] = (char) lead;
            } else if ( lead < 224 ){
                char high = (char) ((char) (lead & 0x1f) << 6);
                i++;
                chars[count++] = (char) (high | (char) (bytes[i] & 0x3f));
            } else if ( i < length - 2 ){
                char high = (char) ((char) (lead & 0xf) << 12);
                i++;
                char mid = (char) (high | (char) (bytes[i] & 0x3f) << 6);
                i++;
                chars[count++] = (char) (mid | (char) (bytes[i] & 0x3f));
            }
        }
        return new String( chars, 0, count );
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
        // Never returns; callers throw its result only so the compiler sees the path end.
        throw (T) thrown;
    }

}
