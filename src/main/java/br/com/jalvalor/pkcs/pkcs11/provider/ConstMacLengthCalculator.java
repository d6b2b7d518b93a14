package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

/**
 * {@link MacLengthCalculator} that always return the same value.
 */
public class ConstMacLengthCalculator implements MacLengthCalculator {
    private final int macLength;

    /**
     * Constructor.
     * @param macLength MAC length to be returned by this instance.
     */
    public ConstMacLengthCalculator(int macLength) {
        this.macLength = macLength;
    }

    public int getMacLength(MechanismType mec, AlgorithmParameterSpec spec) {
        return macLength;
    }
}
