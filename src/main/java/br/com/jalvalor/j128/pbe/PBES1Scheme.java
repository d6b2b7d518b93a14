/*
 * Builds a ready inner Cipher for one PBES1 algorithm pair. It derives 16 bytes with PBKDF1 over
 * the configured digest, takes the first 8 as the key and the last 8 as the IV, and initialises
 * the configured cipher in CBC mode with PKCS#5 padding. The alg spec fixed at construction gives
 * the cipher name, the digest name and how the IV is wrapped into a parameter spec. Each failure
 * to look up or initialise an engine becomes a PBEException.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

class PBES1Scheme implements PBEScheme {

    private static final Category cat = Category.getInstance(PBES1Scheme.class.getName());

    public static final String PBES1_ALG_PREFIX = "PBES1";

    private PBES1SchemeAlgSpec algSpec;

    public PBES1Scheme(PBES1SchemeAlgSpec algSpec) {
        this.algSpec = algSpec;
    }

    public Cipher createCipher(int mode, byte[] password, byte[] salt, int iterationCount, String blockMode, String pad,
            PBESchemeParameters params) throws PBEException {
        /*
         * get the alias of the cipher used in encryption
         */
        String cipherAlg = algSpec.getCipherAlg();

        Cipher cipher;
        try {
            // For "DES" the transformation requested from the J128 provider is "DES/CBC/PKCS#5".
            cipher = CryptoFactory.getFactory().createCipher(cipherAlg + "/CBC/PKCS#5", "J128"); // ignore the mode/pad used
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException("Could not find underlying cipher algorithm: " + cipherAlg + "/CBC", e);
        } catch (NoSuchPaddingException e) {
            throw new PBEException("Underlying cipher does not support the specified padding (" + cipherAlg + "/CBC" + ")", e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        /*
         * create the message digest
         */
        MessageDigest md;
        try {
            md = CryptoFactory.getFactory().createMessageDigest(algSpec.getDigestAlg());
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException("Underlying message digest algorithm could not be created (" + algSpec.getDigestAlg() + ")");
        }

        /*
         * get the KEY
         */
        byte[] dk = PBKDF1.generateKey(md, password, salt, iterationCount, 16);
        // dk must hold at least 16 bytes, or arraycopy throws. For a 16-byte dk d0..d15, the key
        // is d0..d7 and the IV is d8..d15.
        byte[] keyArray = new byte[8];
        byte[] ivArray = new byte[8];
        System.arraycopy(dk, 0, keyArray, 0, 8);
        System.arraycopy(dk, 8, ivArray, 0, 8);

        // The raw key is labelled with the cipher name, for example "RC2-64".
        SecretKeySpec kspec = new SecretKeySpec(keyArray, cipherAlg);

        SecretKey sk;
        try {
            // A provider key factory is preferred so the key takes the provider's own key type. If
            // no such factory exists, the raw SecretKeySpec is used with a warning, while other
            // factory failures abort.
            SecretKeyFactory kf = CryptoFactory.getFactory().createSecretKeyFactory(cipherAlg, "J128");
            sk = kf.generateSecret(kspec);
        } catch (NoSuchAlgorithmException e) {
            // no key factory: use the raw key spec as key
            cat.warn("Could not create key factory for underlying cipher algorithm (" + cipherAlg + ")", e);
            sk = kspec;
        } catch (InvalidKeySpecException e) {
            throw new PBEException("Underlying cipher algorithm key factory does not support generating key from SecretKeySpec ("
                    + cipherAlg + ")", e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        // As set up in PBES1SchemeFactory, DES aliases wrap the IV in an IvParameterSpec and
        // RC2-64 aliases wrap it in an RC2ParameterSpec with 64 effective bits.
        AlgorithmParameterSpec spec = algSpec.getSpecFactory().createSpec(ivArray);

        try {
            // The caller's opmode decides encryption or decryption.
            cipher.init(mode, sk, spec);
            return cipher;
        } catch (InvalidKeyException e) {
            throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept key", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept parameter spec:" + spec, e);
        }
    }

    /**
     * For a PBESecretKey this is a copy of the password's default-charset bytes.
     */
    public byte[] extractPassword(Key key) {
        return key.getEncoded();
    }
}
