/*
 * Turns a password into a ready-keyed Mac. It fetches the engine MAC and the PRF MAC named by the
 * wrapped PBKDF2Scheme from the J128 provider, derives key material with PBKDF2 through the PRF
 * MAC, wraps it as a SecretKey and initialises the engine MAC with it. Most lookup failures become
 * PBEException; a missing key factory only logs a warning and falls back to the raw key spec.
 */
package br.com.jalvalor.j128.pbe;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

/**
 * This should be considered a private class and never exposed to the user at the J128 level.
 * Refer to PBMScheme and PBMSchemeFactory interfaces.
 *
 */

/** The scheme wraps an PBKDF2 scheme of choice into a PBM scheme.
 *	
 */
class PBM_PKCS5Scheme implements PBMScheme {
    private static final Category cat = Category.getInstance(PBM_PKCS5Scheme.class.getName());
	public static final String PBM_PKCS5_ALG_PREFIX = "PBM_PKCS5";
	
	private PBKDF2Scheme scheme;
	
	public PBM_PKCS5Scheme(PBKDF2Scheme scheme) {
		this.scheme = scheme;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.j128.pbe.PBMScheme#createMac(byte[], byte[], int, br.com.jalvalor.j128.pbe.PBMSchemeParameters)
	 */
	public Mac createMac(byte[] password, byte[] salt, int iterationCount, PBMSchemeParameters params) throws PBEException {
		// params must be a PBKDF2Parameters or null; any other type throws ClassCastException
		// here.
		PBKDF2Parameters algParams = (PBKDF2Parameters) params;
		
		// This name selects both the returned Mac and the key factory and key type used below.
		String macAlg = scheme.getEngineScheme().getAlgName();
		
		Mac mac;
		
        try {
            // Both MACs are created before derivation, so an unknown algorithm fails before the
            // PBKDF2 iterations run.
            mac = CryptoFactory.getFactory().createMac(macAlg, "J128");
        } catch (NoSuchAlgorithmException e) {
        	throw new PBEException("Could not find underlying mac algorithm: " + macAlg, e);
        } catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
        
        String kdfMacAlg = scheme.getPrfScheme().getAlgName();
        
        Mac kdfMac;
        
        try {
            // This is a separate Mac instance that PBKDF2 keys and runs for derivation; it is not
            // the one returned.
            kdfMac = CryptoFactory.getFactory().createMac(kdfMacAlg, "J128");
        } catch (NoSuchAlgorithmException e) {
        	throw new PBEException("Key derivation Mac algorithm could not be created (" + kdfMacAlg + ")");
        } catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
        
        int keySize;

        // A positive key size in params wins; null params or a size of zero or less fall back to
        // the engine scheme's calculator, called with null.
        if (algParams != null && algParams.getKeySize() > 0)
        	keySize = algParams.getKeySize();
        else
        	keySize = scheme.getEngineScheme().getKeySizeCalculator().getKeySize(null);
        
        byte[] keyArray;
        
		try {
			// Derives keySize worth of key material from password and salt over iterationCount
			// iterations of kdfMac.
			keyArray = PBKDF2.generateKey(kdfMac, password, salt, iterationCount, keySize);
		} catch (GeneralSecurityException e) {
			throw new PBEException("Error deriving PBKDF2 key", e);
		}
		
		// Tagging the spec with macAlg lets it serve as a key directly, since SecretKeySpec is
		// itself a SecretKey.
		SecretKeySpec kspec = new SecretKeySpec(keyArray, macAlg);
		
		SecretKey sk;
		try {
			SecretKeyFactory kf = CryptoFactory.getFactory().createSecretKeyFactory(macAlg, "J128");
			sk = kf.generateSecret(kspec);
		} catch (NoSuchAlgorithmException e) {
			cat.warn("Could not create key factory for underlying mac algorithm (" + macAlg + ")", e);
			// Without a factory the raw spec is used as the key, so derivation still succeeds.
			sk = kspec;
		} catch (InvalidKeySpecException e) {
			throw new PBEException("Underlying mac algorithm key factory does not support generating key from SecretKeySpec (" + macAlg + ")", e);
		} catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
		
		try {
			// The returned Mac is already keyed; callers only feed data and finish it.
			mac.init(sk);
		} catch (InvalidKeyException e) {
			throw new PBEException("Underlying mac (" + macAlg + ") did not accept key", e);
		}
		
		return mac;
	}

	public byte[] extractPassword(Key key) {
		// Key.getEncoded may return null for keys that do not support encoding.
		return key.getEncoded();
	}

}
