package br.com.jalvalor.j128;

/**
 * Standard combination for DH Mac algorithms.
 * <br>
 * This class follows the standard relationship msgDigestAlgorithm(SHA1) +
 * macAlgorithm(HMAC) in the name representation (part of the complete 
 * algorithm name). 
 * 
 * @see java.security.MessageDigest
 * @see br.com.jalvalor.j128.DHMacSpi
 * 
 */
public class DHMacSHA1WithHMACWithSHA1Spec extends DHMacParameterSpec {
	
    /**
     * The standard algorithm name.
     */
	public static final String ALGORITHM_NAME = "DHMACwithSHA1withHMACwithSHA1"; 
    
	public DHMacSHA1WithHMACWithSHA1Spec() {
		super("SHA1", "HMACwithSHA1");
	}

    public int getKeySize() {
        return 64;
    }

    public String getAlgorithm() {
        return ALGORITHM_NAME;
    }

	public String getMessageDigestOid() {
		return "1.3.14.3.2.26";
	}

	public String getMacOid() {
		return "1.3.6.1.5.5.8.1.2";
	}
}
