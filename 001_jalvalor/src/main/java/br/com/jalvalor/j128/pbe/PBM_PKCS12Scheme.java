/*
 * Builds a keyed Mac for PKCS#12-style password-based MACs. createMac gets the Mac from the J128
 * provider and a digest, then derives keySize bytes of key material with PKCS12KDF using the
 * spec's digest input size. It wraps that material into a SecretKey through the provider's key
 * factory when one exists, and initializes the Mac. PBMMacSpi calls extractPassword before
 * createMac, so the derivation receives the password as two bytes per character followed by a zero
 * pair.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

class PBM_PKCS12Scheme implements PBMScheme {

    private static final Category LOG = Category.getInstance(PBM_PKCS12Scheme.class.getName());

    public static final String PBM_PKCS12_ALG_PREFIX = "PBM-PKCS12";

    private PBM_PKCS12SchemeAlgSpec algSpec;

    public PBM_PKCS12Scheme(PBM_PKCS12SchemeAlgSpec algSpec) {
        this.algSpec = algSpec;
    }

    public Mac createMac(byte[] password, byte[] salt, int iterationCount, PBMSchemeParameters schemeParams) throws PBEException {
        String macAlg = algSpec.getMacAlg();

        Mac mac;
        try {
            mac = CryptoFactory.getFactory().createMac(macAlg, "J128");
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException(new StringBuffer()
                    .append("Could not find underlying mac algorithm: ")
                    .append(macAlg)
                    .append("/CBC")
                    .toString(), e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        MessageDigest digest;
        try {
            digest = CryptoFactory.getFactory().createMessageDigest(algSpec.getDigestAlg());
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException(new StringBuffer()
                    .append("Underlying message digest algorithm could not be created (")
                    .append(algSpec.getDigestAlg())
                    .append(")")
                    .toString());
        }

        // For the seeded spec, the key size is 20 and the digest input size is 64, which is the
        // SHA-1 block length.
        int keySize = algSpec.getKeySize();

        int mdInputSize = algSpec.getMdInputSize();
        // ID 3: derive MAC key material
        byte[] key = PKCS12KDF.generateKey(
                digest,
                mdInputSize,
                iterationCount,
                password,
                salt,
                3,
                keySize);
        SecretKeySpec keySpec = new SecretKeySpec(key, macAlg);
        // convert back to something the MAC is familiar with

        SecretKeyFactory keyFactory;
        SecretKey secretKey;
        // If the J128 provider has no key factory for macAlg, a warning is logged and the raw
        // SecretKeySpec is used. A factory that rejects the spec aborts with PBEException.
        try {
            keyFactory = CryptoFactory.getFactory().createSecretKeyFactory(macAlg, "J128");
            secretKey = keyFactory.generateSecret(keySpec);
        } catch (NoSuchAlgorithmException e) {
            LOG.warn(new StringBuffer()
                    .append("Could not create key factory for underlying mac algorithm (")
                    .append(macAlg)
                    .append(")")
                    .toString(), e);
            secretKey = keySpec;
        } catch (InvalidKeySpecException e) {
            throw new PBEException(new StringBuffer()
                    .append("Underlying mac algorithm key factory does not support generating key from SecretKeySpec (")
                    .append(macAlg)
                    .append(")")
                    .toString(), e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        try {
            // The Mac is returned initialized and ready for update and doFinal.
            mac.init(secretKey);
        } catch (InvalidKeyException e) {
            throw new PBEException(new StringBuffer()
                    .append("Underlying mac (")
                    .append(macAlg)
                    .append(") did not accept key")
                    .toString(), e);
        }

        return mac;
    }

    /**
     * Decodes the key bytes with the platform default charset, writes each char as two bytes with
     * the high byte first, and ends with two zero bytes. For example, "ab" gives chars 0x0061 and
     * 0x0062 and the bytes 00 61 00 62 00 00, a length of 2*2+2 = 6. An empty password gives just
     * 00 00.
     */
    public byte[] extractPassword(Key key) {
        String passwordStr = new String(key.getEncoded());
        char[] password = passwordStr.toCharArray();

        byte[] ret = new byte[(password.length * 2) + 2];
        for (int i = 0; i < password.length; i++) {
            // Shifting right by 8 and casting keeps bits 8 to 15 of the char, and the plain cast
            // on the next line keeps bits 0 to 7.
            ret[i * 2] = (byte) (password[i] >> 8);
            ret[i * 2 + 1] = (byte) password[i];
        }
        // Java already zero-fills new arrays, so these two stores only make the terminator
        // explicit.
        ret[ret.length - 1] = 0x00;
        ret[ret.length - 2] = 0x00;

        return ret;
    }

}
