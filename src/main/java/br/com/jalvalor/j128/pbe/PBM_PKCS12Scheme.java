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
 * This should be considered a private class and never exposed to the user at the J128 level.
 * Refer to PBMScheme and PBMSchemeFactory interfaces.
 *
 */

/** The scheme implement the PKCS #12 PBMAC scheme. The scheme will create the key from
 *	the PKCS #12 KDF. The password and salt are used together with the specified digest
 *	algorithm in order to derive the desired key of the specified key size. The key will then
 *	be constructed using a SecretKeyFactory from the JCE. The objective is to preserve the algorithm
 *	name so it can be correctly identified by all lower-level providers or algorithms.
 *	
 */
class PBM_PKCS12Scheme implements PBMScheme {
    private static final Category cat = Category.getInstance(PBM_PKCS12Scheme.class.getName());
	public static final String PBM_PKCS12_ALG_PREFIX = "PBM-PKCS12";
	
	private PBM_PKCS12SchemeAlgSpec algSpec;
	
	public PBM_PKCS12Scheme(PBM_PKCS12SchemeAlgSpec algSpec) {
		this.algSpec = algSpec;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.j128.pbe.PBMScheme#createMac(byte[], byte[], int, br.com.jalvalor.j128.pbe.PBMSchemeParameters)
	 */
	public Mac createMac(byte[] password, byte[] salt, int iterationCount, PBMSchemeParameters params) throws PBEException {
		String macAlg = algSpec.getMacAlg();
		
		Mac mac;
		
        try {
            mac = CryptoFactory.getFactory().createMac(macAlg, "J128");
        } catch (NoSuchAlgorithmException e) {
        	throw new PBEException("Could not find underlying mac algorithm: " + macAlg + "/CBC", e);
        } catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
        
        MessageDigest md;
        try {
        	md = CryptoFactory.getFactory().createMessageDigest(algSpec.getDigestAlg());
        } catch (NoSuchAlgorithmException e) {
        	throw new PBEException("Underlying message digest algorithm could not be created (" + algSpec.getDigestAlg() + ")");
        }
        
        int keySize = algSpec.getKeySize();
        int mdInputSize = algSpec.getMdInputSize();

		byte[] keyArray = PKCS12KDF.generateKey(md, mdInputSize, iterationCount, password, salt, PKCS12KDF.MAC_KEY, keySize);
		
		SecretKeySpec kspec = new SecretKeySpec(keyArray, macAlg);
		
		SecretKey sk;
		try {
			SecretKeyFactory kf = CryptoFactory.getFactory().createSecretKeyFactory(macAlg, "J128");
			sk = kf.generateSecret(kspec);
		} catch (NoSuchAlgorithmException e) {
			cat.warn("Could not create key factory for underlying mac algorithm (" + macAlg + ")", e);
			sk = kspec;
		} catch (InvalidKeySpecException e) {
			throw new PBEException("Underlying mac algorithm key factory does not support generating key from SecretKeySpec (" + macAlg + ")", e);
		} catch (NoSuchProviderException e) {
			throw new PBEException("J128 Provider not configured", e);
		}
		
		try {
			mac.init(sk);
		} catch (InvalidKeyException e) {
			throw new PBEException("Underlying mac (" + macAlg + ") did not accept key", e);
		}
		
		return mac;
	}

	public byte[] extractPassword(Key key) {
		String str = new String(key.getEncoded());
		
		char[] chrs = str.toCharArray();
		
		byte[] b = new byte[chrs.length * 2 + 2];
		
		for (int i=0; i<chrs.length; i++) {
			int c = chrs[i];
			int p = 2*i;
			b[p] = (byte) (c >> 8);
			b[p + 1] = (byte) c;
		}
		
		b[b.length - 1] = 0;
		b[b.length - 2] = 0;
		
		return b;
	}

}
