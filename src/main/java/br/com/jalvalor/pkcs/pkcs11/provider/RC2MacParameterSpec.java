/*
 * Holds the effective key bit count and the MAC length in bytes that the RC2 general-MAC layout
 * needs; neither value changes after construction.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

public class RC2MacParameterSpec implements AlgorithmParameterSpec {
    private final int numEffectiveBits;
    private final int macLengthBytes;

    /**
     * Sets the MAC length to the default of 4 bytes.
     */
    public RC2MacParameterSpec(int numEffectiveBits) {
        this(numEffectiveBits,4);
    }

    public RC2MacParameterSpec(int numEffectiveBits, int macLengthBytes) {
        this.numEffectiveBits = numEffectiveBits;
        this.macLengthBytes = macLengthBytes;
    }

    public int getNumEffectiveBits() {
        return numEffectiveBits;
    }

    public int getMacLengthBytes() {
        return macLengthBytes;
    }
}
