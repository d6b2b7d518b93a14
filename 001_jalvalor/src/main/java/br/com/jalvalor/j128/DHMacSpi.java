package br.com.jalvalor.j128;

import java.security.Key;

/**
 * Implements a generic mac algorithm based on the Diffie-Helman algorithm,
 * composed of a digest + mac algorithm.
 * <br>
 * The base key is the encoded shared key.
 * 
 * @see AbstractComposedMacSpi
 * 
 */
public class DHMacSpi extends AbstractComposedMacSpi { 

  /**
   * Returns the base key of this algorithm: the encoded bytes of the
   * shared key.
   * 
   * @param ca
   *   ComposedMacAlgorithmParameterSpec in usage.
   *   
   * @param sharedKey
   *   The shared key used.
   *   
   */
  public byte[] computeBaseKey(
    AbstractComposedMacAlgorithmParameterSpec ca,
    Key sharedKey)
  {
    return sharedKey.getEncoded();
  }
}
