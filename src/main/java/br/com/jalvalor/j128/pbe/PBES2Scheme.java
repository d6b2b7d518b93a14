/*
 * Builds a ready inner Cipher for PBES2. The PBKDF2 scheme chosen at construction names the cipher
 * and the MAC used as the PRF. PBKDF2 derives a key of the needed size from the password, salt and
 * iteration count, and the cipher is initialised with that key and an optional engine spec.
 * Optional PBKDF2Parameters can supply the engine spec and an explicit key size. Each failure in
 * engine lookup, derivation or init becomes a PBEException.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

class PBES2Scheme implements PBEScheme {
    private static final Category cat = Category.getInstance(PBES2Scheme.class.getName());

    private PBKDF2Scheme scheme;

    public PBES2Scheme(PBKDF2Scheme scheme) {
        this.scheme = scheme;
    }

    public Cipher createCipher(int mode, byte[] password, byte[] salt, int iterationCount, String blockMode, String pad,
            PBESchemeParameters genericParams) throws PBEException {

        // Scheme parameters must be PBKDF2Parameters or null. Null passes the cast, and every
        // later use checks for it.
        PBKDF2Parameters algParams = (PBKDF2Parameters) genericParams;

        /*
         * get the alias of the cipher used in encryption
         */
        String cipherAlg = scheme.getEngineScheme().getAlgName();

        Cipher cipher;
        try {
            // The cipher name is used as the whole transformation, with no mode or padding
            // appended, unlike PBES1Scheme.
            cipher = CryptoFactory.getFactory().createCipher(cipherAlg, "J128");
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException("Could not find underlying cipher algorithm: " + cipherAlg, e);
        } catch (NoSuchPaddingException e) {
            throw new PBEException("Underlying cipher does not support the specified padding (" + cipherAlg + ")", e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        /*
         * create the MAC in PRF
         */
        String macName = scheme.getPrfScheme().getAlgName();
        Mac mac;
        try {
            // The PRF's Mac is created unkeyed and handed to PBKDF2.generateKey together with the
            // password.
            mac = CryptoFactory.getFactory().createMac(macName, "J128");
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException("Underlying Mac algorithm could not be created (" + macName + ")");
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        // With no parameters, spec stays null and the cipher is later initialised without one.
        AlgorithmParameterSpec spec = null;
        if (algParams != null) {
            spec = algParams.getEngineSpec();
        }
        int keySize;
        // A positive explicit key size wins. When it is zero or negative, or there are no
        // parameters, the engine scheme's calculator decides from the spec, which may be null. For
        // example, keySize 0 with an IV spec asks the calculator.
        if (algParams != null && algParams.getKeySize() > 0) {
            keySize = algParams.getKeySize();
        } else {
            keySize = scheme.getEngineScheme().getKeySizeCalculator().getKeySize(spec);
        }

        /*
         * get the KEY
         */
        byte[] keyArray;

        try {
            keyArray = PBKDF2.generateKey(mac, password, salt, iterationCount, keySize);
        } catch (GeneralSecurityException e) {
            throw new PBEException("Error deriving PBKDF2 key", e);
        }

        SecretKeySpec kspec = new SecretKeySpec(keyArray, cipherAlg);

        SecretKey sk;
        try {
            // If no key factory exists, the raw SecretKeySpec is used with a warning. Other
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

        try {
            // Without a spec the two-argument init is used, leaving any IV or other parameters to
            // what the cipher does when given none.
            if (spec == null) {
                cipher.init(mode, sk);
            } else {
                cipher.init(mode, sk, spec);
            }
            return cipher;
        } catch (InvalidKeyException e) {
            throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept key", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new PBEException("Underlying cipher (" + cipherAlg + ") did not accept parameter spec:" + spec, e);
        }
    }

    /**
     * The password is the key's encoded bytes.
     */
    public byte[] extractPassword(Key key) {
        return key.getEncoded();
    }
}
