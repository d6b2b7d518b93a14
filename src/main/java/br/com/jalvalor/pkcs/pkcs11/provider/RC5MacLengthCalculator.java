/*
 * Works out an RC5 MAC's length in bytes from whatever parameter spec is supplied.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC5ParameterSpec;

public class RC5MacLengthCalculator implements MacLengthCalculator {
    public RC5MacLengthCalculator() {
    }

    public int getMacLength(MechanismType mec, AlgorithmParameterSpec spec) {
        if (spec != null) {
            // A standard RC5 spec gives the word size in bits, so a 32-bit word yields a 4-byte
            // MAC.
            if (spec instanceof RC5ParameterSpec)
                return ((RC5ParameterSpec)spec).getWordSize() / 8;
            else if (spec instanceof RC5MacParameterSpec) {
                RC5MacParameterSpec mspec = (RC5MacParameterSpec)spec;
                int len = mspec.getMacLengthBytes();
                // A negative length comes from the two-argument RC5MacParameterSpec constructor
                // and falls back to the word size in bytes.
                if (len < 0)
                    len = mspec.getWordSizeBytes();
                return len;
            }
        }
        // A null spec or any other spec type gives 4 bytes.
        return 4;
    }
}
