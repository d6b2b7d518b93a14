package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Generic {@link AlgorithmParameterSpec} that supports only the MAC length in bytes.
 */
public class GeneralMacParameterSpec implements AlgorithmParameterSpec {
    private final int macLengthBytes;

    public GeneralMacParameterSpec() {
        this(-1);
    }

    public GeneralMacParameterSpec(int macLengthBytes) {
        this.macLengthBytes = macLengthBytes;
    }

    /**
     * Returns the MAC length in bytes.
     * @return the MAC length in bytes. A negative value
     *         stands for the default MAC length.
     */
    public int getMacLengthBytes() {
        return macLengthBytes;
    }    
}
