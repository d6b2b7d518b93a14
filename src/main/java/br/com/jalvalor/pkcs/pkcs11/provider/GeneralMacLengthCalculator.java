package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

/**
 * {@link MacLengthCalculator} that accepts {@link GeneralMacParameterSpec} parameters; uses the default MAC length if no parameter is supplied.
 */
public class GeneralMacLengthCalculator implements MacLengthCalculator {
    private final int defaultMacLength;

    /**
     * Constructor.
     * @param defaultMacLength MAC length to be used if no parameter is supplied.
     */
    public GeneralMacLengthCalculator(int defaultMacLength) {
        this.defaultMacLength = defaultMacLength;
    }

    public int getMacLength(MechanismType mec, AlgorithmParameterSpec spec) {
        if (spec == null || !(spec instanceof GeneralMacParameterSpec))
            return defaultMacLength;
        int len = ((GeneralMacParameterSpec) spec).getMacLengthBytes();
        if(len<0)
            len = defaultMacLength;
        return len;
    }
}
