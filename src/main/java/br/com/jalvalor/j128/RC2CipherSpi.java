/*
 * Implements the RC2 block cipher as a BlockCipherSpi subclass, working on 8-byte blocks seen as
 * four little-endian 16-bit words. The effective key size in bits comes from the provider alias, a
 * constructor argument or an RC2ParameterSpec, and init() then turns the key into a 128-byte
 * expanded key. Encryption runs 16 mixing rounds with two mashing passes between them over that
 * shared key table, and decryption replays the inverse steps in reverse order.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.j128.provider.StructuredProvider;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.jca.EngineType;
import br.com.jalvalor.license.License;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.spec.RC2ParameterSpec;

import org.apache.log4j.Category;

/**
 * Each instance owns its expanded key, so init() must run after the key and effective bits are set
 * and before any block is processed.
 */
public class RC2CipherSpi extends BlockCipherSpi {

    private static final Category LOG = Category.getInstance(RC2CipherSpi.class.getName());

    /**
     * RC2 encryption substitution table
     */
    private static final int[] PI_SUBST =
            {0xd9, 0x78, 0xf9, 0xc4, 0x19, 0xdd, 0xb5, 0xed, 0x28, 0xe9, 0xfd, 0x79, 0x4a, 0xa0, 0xd8, 0x9d,
             0xc6, 0x7e, 0x37, 0x83, 0x2b, 0x76, 0x53, 0x8e, 0x62, 0x4c, 0x64, 0x88, 0x44, 0x8b, 0xfb, 0xa2,
             0x17, 0x9a, 0x59, 0xf5, 0x87, 0xb3, 0x4f, 0x13, 0x61, 0x45, 0x6d, 0x8d, 0x09, 0x81, 0x7d, 0x32,
             0xbd, 0x8f, 0x40, 0xeb, 0x86, 0xb7, 0x7b, 0x0b, 0xf0, 0x95, 0x21, 0x22, 0x5c, 0x6b, 0x4e, 0x82,
             0x54, 0xd6, 0x65, 0x93, 0xce, 0x60, 0xb2, 0x1c, 0x73, 0x56, 0xc0, 0x14, 0xa7, 0x8c, 0xf1, 0xdc,
             0x12, 0x75, 0xca, 0x1f, 0x3b, 0xbe, 0xe4, 0xd1, 0x42, 0x3d, 0xd4, 0x30, 0xa3, 0x3c, 0xb6, 0x26,
             0x6f, 0xbf, 0x0e, 0xda, 0x46, 0x69, 0x07, 0x57, 0x27, 0xf2, 0x1d, 0x9b, 0xbc, 0x94, 0x43, 0x03,
             0xf8, 0x11, 0xc7, 0xf6, 0x90, 0xef, 0x3e, 0xe7, 0x06, 0xc3, 0xd5, 0x2f, 0xc8, 0x66, 0x1e, 0xd7,
             0x08, 0xe8, 0xea, 0xde, 0x80, 0x52, 0xee, 0xf7, 0x84, 0xaa, 0x72, 0xac, 0x35, 0x4d, 0x6a, 0x2a,
             0x96, 0x1a, 0xd2, 0x71, 0x5a, 0x15, 0x49, 0x74, 0x4b, 0x9f, 0xd0, 0x5e, 0x04, 0x18, 0xa4, 0xec,
             0xc2, 0xe0, 0x41, 0x6e, 0x0f, 0x51, 0xcb, 0xcc, 0x24, 0x91, 0xaf, 0x50, 0xa1, 0xf4, 0x70, 0x39,
             0x99, 0x7c, 0x3a, 0x85, 0x23, 0xb8, 0xb4, 0x7a, 0xfc, 0x02, 0x36, 0x5b, 0x25, 0x55, 0x97, 0x31,
             0x2d, 0x5d, 0xfa, 0x98, 0xe3, 0x8a, 0x92, 0xae, 0x05, 0xdf, 0x29, 0x10, 0x67, 0x6c, 0xba, 0xc9,
             0xd3, 0x00, 0xe6, 0xcf, 0xe1, 0x9e, 0xa8, 0x2c, 0x63, 0x16, 0x01, 0x3f, 0x58, 0xe2, 0x89, 0xa9,
             0x0d, 0x38, 0x34, 0x1b, 0xab, 0x33, 0xff, 0xb0, 0xbb, 0x48, 0x0c, 0x5f, 0xb9, 0xb1, 0xcd, 0x2e,
             0xc5, 0xf3, 0xdb, 0x47, 0xe5, 0xa5, 0x9c, 0x77, 0x0a, 0xa6, 0x20, 0x68, 0xfe, 0x7f, 0xc1, 0xad};

    // RC2 key expansion, 128 bytes
    private byte[] expandedKey = new byte[128];

    // Effective key length, in bits
    private int effectiveBits;

    public RC2CipherSpi() {
        License.checkSDKJava();

        // The alias under which the provider last created a cipher picks the effective key size,
        // for example "RC2-40" gives 40 bits.
        String alias = StructuredProvider.getLastAlias(EngineType.TYPE_CIPHER);
        LOG.debug("alias: " + alias);

        String effStr = null;
        if ((alias != null) && alias.startsWith("RC2-")) {
            effStr = alias.substring("RC2-".length());
            LOG.debug("RC2CipherSpi(): alias starts with RC2-. effStr:" + effStr);

            try {
                effectiveBits = Integer.parseInt(effStr);
            } catch (NumberFormatException e) {
                LOG.warn("Could not parse effective size alias:" + alias, e);
                // An alias such as "RC2-abc" falls back to 32 effective bits after logging a
                // warning.
                effectiveBits = 32;
            }
        } else {
            LOG.debug("RC2CipherSpi(): alias does not start with RC2-. effSize:" + 32);
            effectiveBits = 32;
        }

        // 8 bytes hold the four 16-bit words used by the rounds; keySize 0 marks the key length as
        // variable.
        blockSize = 8;
        keySize = 0; // variable
    }

    /**
     * Takes the effective key bits directly and skips the alias lookup.
     */
    public RC2CipherSpi(int effSize) {
        License.checkSDKJava();
        this.effectiveBits = effSize;
        blockSize = 8;
        keySize = 0; //variable
    }

    /**
    * key Expansion for all key sizes.
    * key => K[0] .. K[k_len -1]
    *
     */
    private void keySchedule(byte[] key) {
        // init the first bytes of expansion from the key
        for (int i = 0; i < key.length; i++) {
            // The key's bytes seed the start of the table; verifyKey keeps the length at least 1,
            // since a zero length would make the forward pass read index -1.
            expandedKey[i] = key[i];
        }

        // Used for partial bytes
        int bits = effectiveBits;
        // Number of whole or partial bytes the effective bits cover, e.g. 40 bits gives 5 and 63
        // bits gives 8.
        int bytes = (bits + 7) / 8;
        // Keeps only the effective bits of the byte at 128 - bytes before it is substituted again:
        // 63 bits gives 0xFF >> 1 = 0x7F, while whole-byte sizes give 0xFF.
        int mask = 0xFF >> ((bytes * 8) - bits);

        // Key expansion
        int t8 = key.length;

        // The forward pass fills every byte after the key, so a re-init overwrites the whole
        // table.
        for (int i = t8; i <= 127; i++) {
            // Java bytes are signed, so the sum may be negative; masking with 0xFF gives the sum
            // modulo 256 as the table index.
            int j = expandedKey[i - 1] + expandedKey[i - t8];
            expandedKey[i] = (byte)PI_SUBST[ (int)j & 0xFF] ;
        }

        // handle the partial byte
        expandedKey[128 - bytes] = (byte)PI_SUBST[ (int)expandedKey[128 - bytes] & mask];

        // now the final bytes of the expanded key
        for (int i = 127 - bytes; i >= 0; i--) {
            // The backward pass rebuilds bytes 0 to 127 - bytes from their successors, so every
            // key word depends on the reduced effective-bits byte.
            int j = expandedKey[i + 1] ^ expandedKey[i + bytes];
            expandedKey[i] = (byte) PI_SUBST[(int)j & 0xFF];
        }
    }

    /**
     * The Basic Round
     */
    private int mixRound(byte[] r, int j) {
        // Updates words 0 to 3 in place, so each word uses the already updated value of the word
        // before it.
        for (int i = 0; i < 4; i++) {
            int i2 = i << 1;
            // Byte offsets of words i-1, i-2 and i-3 modulo 4; for i = 0 they are 6, 4 and 2.
            int i2m1 = ( (8 + i2) - 2) & 0x7;
            int i2m2 = ( (8 + i2) - 4) & 0x7;
            int i2m3 = ( (8 + i2) - 6) & 0x7;

            int j2 = j << 1;
            // Word i is read little-endian from bytes 2i and 2i+1.
            int r0 = (r[i2] & 0xFF) + ( (r[i2 + 1] & 0xFF) << 8);
            int k1 = (expandedKey[j2] & 0xFF) + ( (expandedKey[j2 + 1] & 0xFF) << 8);
            int r1 = (r[i2m1] & 0xFF) + ( (r[i2m1 + 1] & 0xFF) << 8);
            int r2 = (r[i2m2] & 0xFF) + ( (r[i2m2 + 1] & 0xFF) << 8);
            int r3 = (r[i2m3] & 0xFF) + ( (r[i2m3 + 1] & 0xFF) << 8);

            // 16 bits MMI
            r0 = (r0 + k1 + (r1 & r2) + ( (r1 ^ 0xFFFF) & r3)) & 0xFFFF;

            // Each word uses the next key word, so a round returns j + 4.
            j++;

            // rotate left
            int s = i + 1;
            // Rotation amounts are 1, 2, 3 and 5: only s = 4 has bit 2 set and becomes 5.
            s = s + ( (s & 0x4) >> 2);
            r0 = (r0 << s) & 0xFFFF | (r0 >> (16 - s));
            r[i2] = (byte)r0;
            r[i2 + 1] = (byte) (r0 >> 8);
        }
        return j;
    }

    // Mashing round: adds an expanded key word chosen by the neighbouring word
    private void keyMix(byte[] r) {
        // Word i gets key word (R[i-1] & 63) added, where R[i-1] is already updated in this pass.
        for (int i = 0; i < 4; i++) {
            int i2 = i << 1;
            int i2m1 = ( (8 + i2) - 2) & 0x7;

            int r0 = (r[i2] & 0xFF) + ( (r[i2 + 1] & 0xFF) << 8);
            int r1 = (r[i2m1] & 0xFF) + ( (r[i2m1 + 1] & 0xFF) << 8);

            int k = (r1 & 0x3F) << 1;
            int rk = (expandedKey[k] & 0xFF) + ( (expandedKey[k + 1] & 0xFF) << 8);

            // No mask is needed, since only the low 16 bits are written back through the byte
            // casts.
            r0 = r0 + rk; // 16-bit mod arith

            r[i2] = (byte)r0;
            r[i2 + 1] = (byte) (r0 >> 8);
        }
    }

    private void encryptCore(byte[] r) {
        int k = 0;

        // The 16 mixing rounds use key words 0 through 63, the whole 128-byte table, in a 5, mash,
        // 6, mash, 5 pattern.
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k); // 5

        keyMix(r);

        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k); // 6

        keyMix(r);

        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k);
        k = mixRound(r, k); // 5
    }

    // Inverse of mixRound
    private int inverseMixRound(byte[] r, int j) {
        // Runs the words from 3 down to 0 so that each word's neighbours still hold the values the
        // forward round used.
        for (int i = 3; i >= 0; i--) {
            int i2 = i << 1;
            int i2m1 = ( (8 + i2) - 2) & 0x7;
            int i2m2 = ( (8 + i2) - 4) & 0x7;
            int i2m3 = ( (8 + i2) - 6) & 0x7;

            int j2 = j << 1;
            int r0 = (r[i2] & 0xFF) + ( (r[i2 + 1] & 0xFF) << 8);

            // rotate right
            int s = i + 1;
            s = s + ( (s & 0x4) >> 2);
            // Rotates right by the same 1, 2, 3 or 5 first, because the forward round added and
            // then rotated.
            r0 = (r0 << (16 - s)) & 0xFFFF | (r0 >> s);

            int k1 = (expandedKey[j2] & 0xFF) + ( (expandedKey[j2 + 1] & 0xFF) << 8);

            int r1 = (r[i2m1] & 0xFF) + ( (r[i2m1 + 1] & 0xFF) << 8);
            int r2 = (r[i2m2] & 0xFF) + ( (r[i2m2 + 1] & 0xFF) << 8);
            int r3 = (r[i2m3] & 0xFF) + ( (r[i2m3 + 1] & 0xFF) << 8);

            // Subtracts the same terms the forward round added, masked back into 16 bits.
            r0 = (r0 - k1 - (r1 & r2) - ( (r1 ^ 0xFFFF) & r3)) & 0xFFFF;

            // Walks the key words downward, the reverse of the j++ in mixRound.
            j--;

            r[i2] = (byte)r0;
            r[i2 + 1] = (byte) (r0 >> 8);
        }
        return j;
    }

    // Inverse of keyMix
    private void inverseKeyMix(byte[] r) {
        // Reverse order keeps R[i-1] at the value it had when the forward mash added to word i.
        for (int i = 3; i >= 0; i--) {
            int i2 = i << 1;
            int i2m1 = ( (8 + i2) - 2) & 0x7;

            int r0 = (r[i2] & 0xFF) + ( (r[i2 + 1] & 0xFF) << 8);
            int r1 = (r[i2m1] & 0xFF) + ( (r[i2m1 + 1] & 0xFF) << 8);

            int k = (r1 & 0x3F) << 1;
            int rk = (expandedKey[k] & 0xFF) + ( (expandedKey[k + 1] & 0xFF) << 8);

            r0 = (r0 - rk) & 0xFFFF; // 16-bit mod arith

            r[i2] = (byte)r0;
            r[i2 + 1] = (byte) (r0 >> 8);
        }
    }

    private void decryptCore(byte[] r) {
        // Starts at the last key word, 63, and steps down through all 64.
        int k = 63;

        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k); // 5

        inverseKeyMix(r);

        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k); // 6

        inverseKeyMix(r);

        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k);
        k = inverseMixRound(r, k); // 5
    }

    public void init() {
        License.checkSDKJava();
        // Uses whatever effectiveBits holds at the time of this call, so changes made afterwards
        // do not reach the expanded key.
        byte[] key = getKey();
        keySchedule(key);
    }

    public byte[] encryptBlock(byte[] d) {
        // Rounds work in place on a copy, so the caller's array is left untouched; it must hold at
        // least 8 bytes.
        byte[] r = (byte[])d.clone();

        encryptCore(r);

        return r;
    }

    public byte[] decryptBlock(byte[] d) {
        byte[] r = (byte[])d.clone();

        decryptCore(r);

        return r;
    }

    public byte[] extractIV(AlgorithmParameterSpec options) throws InvalidAlgorithmParameterException {
        if (options instanceof RC2ParameterSpec) {
            RC2ParameterSpec params = (RC2ParameterSpec) options;
            // A spec reporting 0 effective bits is treated as the 32-bit default.
            if (params.getEffectiveKeyBits() == 0) {
                effectiveBits = 32;
            } else {
                effectiveBits = params.getEffectiveKeyBits();
            }
            // Sets effectiveBits as a side effect and hands back only the IV, which may be null
            // for a spec built without one.
            return params.getIV();
        } else {
            return super.extractIV(options);
        }
    }

    protected AlgorithmParameterSpec convertParamsToSpec(AlgorithmParameters params) throws InvalidParameterSpecException {
        try {
            // Parameters that cannot yield an RC2ParameterSpec go through the superclass
            // conversion.
            return params.getParameterSpec(RC2ParameterSpec.class);
        } catch (InvalidParameterSpecException e) {
            return super.convertParamsToSpec(params);
        }
    }

    public void verifyKey(Key key) throws InvalidKeyException {
        // Only an empty encoded key is rejected here.
        if (key.getEncoded().length == 0) {
            throw new InvalidKeyException("Invalid key size. Should be "
                              + " at least 1");
        }
    }

    protected AlgorithmParameters getAlgParams() {
        // ECB mode uses no IV, so there are no parameters to report.
        if (mode == ECB_MODE) {
            return null;
        } else {
            try {
                AlgorithmParameters result = CryptoFactory.getFactory().createAlgorithmParameters("RC2", "J128");

                // The parameters carry both the effective key bits and the IV in use.
                result.init(new RC2ParameterSpec(effectiveBits, engineGetIV()));
                return result;
            } catch (Exception e) {
                // Failures surface unchecked because this method declares no checked exceptions.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

}
