/*
 * Builds a keyed Mac for the CMP password-based MAC scheme. CMPKDF turns the password, salt and
 * iteration count, with the digest named by the alg spec, into a key of the spec's MAC key size.
 * That key then initializes a MAC taken from the J128 provider. The alg spec fixes the MAC
 * algorithm, digest algorithm and key size, and the scheme keeps no other state between calls.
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

/**
 * PBM CMP EE scheme
 */
class PBM_CMPScheme implements PBMScheme {
	private static final Category cat = Category.getInstance(PBM_CMPScheme.class.getName());
	
    /** PBM alg prefix */
    public static final String PBM_CMP_ALG_PREFIX = "PBM_CMP";
    

    private PBM_CMPSchemeAlgSpec algSpec;

    /**
     * Creates a scheme
     * 
     * @param algSpec
     *            the underlying alg spec
     */
    public PBM_CMPScheme(PBM_CMPSchemeAlgSpec algSpec) {
        this.algSpec = algSpec;
    }

    /*
     * @see br.com.jalvalor.j128.pbe.PBMScheme#createMac(byte[], byte[], int,
     *      br.com.jalvalor.j128.pbe.PBMSchemeParameters)
     */
    public Mac createMac(byte[] password, byte[] salt, int iterationCount, PBMSchemeParameters params) throws PBEException {
        // check params
        PBM_CMPSchemeParams algParams = (PBM_CMPSchemeParams) params;

        // get MAC
        String macAlg = algSpec.getMacAlg();
        
        Mac mac;
        try {
            // The MAC is requested from the J128 provider, while the digest below is requested
            // without naming a provider.
            mac = CryptoFactory.getFactory().createMac(macAlg, "J128");
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException("Could not find underlying mac algorithm: " + macAlg, e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }
        
        MessageDigest kdfDigest;
        try {
            kdfDigest = CryptoFactory.getFactory().createMessageDigest(algSpec.getDigestAlg());
        } catch (NoSuchAlgorithmException e) {
            throw new PBEException("Key derivation digest algorithm could not be created (" + algSpec.getDigestAlg() + ")");
        }
        
        // The derived key length comes from the alg spec, not from the caller, so keyArray depends
        // only on password, salt, iteration count and that spec.
        byte[] keyArray = CMPKDF.generateKey(password, salt, iterationCount,
                                algSpec.getMacKeySize(), kdfDigest);

        // The raw bytes are wrapped as a SecretKeySpec labelled with the MAC algorithm name, which
        // can serve directly as the key if no factory exists.
        SecretKeySpec kspec = new SecretKeySpec(keyArray, macAlg);
        
        // get key factory for macAlg
        SecretKey sk;
        try {
            SecretKeyFactory kf = CryptoFactory.getFactory().createSecretKeyFactory(macAlg, "J128");
            sk = kf.generateSecret(kspec);
        }
        catch (NoSuchAlgorithmException e) {
            // Without a key factory for the MAC algorithm, the SecretKeySpec itself becomes the
            // key, and only a warning is logged.
            cat.warn("Could not create key factory for underlying mac algorithm ("
                    + macAlg + ")", e);

            sk = kspec;
        } catch (InvalidKeySpecException e) {
            throw new PBEException(
                    "Underlying mac algorithm key factory does not support generating key from SecretKeySpec ("
                            + macAlg + ")", e);
        } catch (NoSuchProviderException e) {
            throw new PBEException("J128 Provider not configured", e);
        }

        try {
            // A key the MAC rejects becomes a PBEException; otherwise the MAC is returned ready
            // for updates.
            mac.init(sk);
            return mac;
        } catch (InvalidKeyException e) {
            throw new PBEException("Underlying mac (" + macAlg + ") did not accept key",
                    e);
        }

    }

    /*
     * @see br.com.jalvalor.j128.pbe.PBMScheme#extractPassword(java.security.Key)
     */
    public byte[] extractPassword(Key key) {
        // The password bytes are whatever getEncoded returns for the key.
        return key.getEncoded();
    }

}
