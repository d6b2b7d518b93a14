package br.com.jalvalor.j128;

import java.security.Key;

/**
 * Implements DH based Mac specification. Provide DH out of the box.
 *
 */
public class DHMacSpi extends AbstractComposedMacSpi {
	
	public byte[] computeBaseKey(AbstractComposedMacAlgorithmParameterSpec _spec,Key _key){
		return _key.getEncoded();
	}
}
