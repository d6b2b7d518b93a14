/*
 * Turns RC5 MAC parameters into a token mechanism's parameter bytes, with the layout picked by the
 * mechanism type. The general-MAC mechanism takes word size, rounds and MAC length from an
 * RC5MacParameterSpec. Any other mechanism takes word size and rounds from a standard
 * RC5ParameterSpec.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC5ParameterSpec;

public class RC5MacParamEncoder implements MacParamEncoder {
    public RC5MacParamEncoder() {
    }

    /**
     * The macLength argument is not read. A spec of the wrong class for the chosen layout fails
     * the cast with ClassCastException.
     */
    public byte[] encodeMacParams(LocalEncoder enc, MechanismType mec, AlgorithmParameterSpec spec,
                                  int macLength) {
        // 820 = CKM_RC5_MAC_GENERAL
        if (mec.getType() == 820L)
            return encodeGeneral(enc, (RC5MacParameterSpec)spec);
        else
            return encodeDefault(enc, (RC5ParameterSpec)spec);
    }

    private byte[] encodeDefault(LocalEncoder enc, RC5ParameterSpec spec) {
        // RC5ParameterSpec holds the word size in bits, so it is divided by 8 to match the byte
        // count the general layout uses: 64 bits becomes 8.
        byte[] baWordSize = enc.encodeULong(spec.getWordSize() / 8);
        byte[] baRounds = enc.encodeULong(spec.getRounds());
        byte[] res = new byte[baWordSize.length + baRounds.length];
        System.arraycopy(baWordSize,0,res,0,baWordSize.length);
        System.arraycopy(baRounds,0,res,baWordSize.length,baRounds.length);
        return res;
    }

    private byte[] encodeGeneral(LocalEncoder enc, RC5MacParameterSpec spec) {
        byte[] baWordSize = enc.encodeULong(spec.getWordSizeBytes());
        byte[] baRounds = enc.encodeULong(spec.getNumRounds());
        byte[] baMacLength = enc.encodeULong(spec.getMacLengthBytes());
        // The MAC length goes after word size and rounds, at offset baWordSize.length +
        // baRounds.length.
        byte[] res = new byte[baWordSize.length + baRounds.length + baMacLength.length];
        System.arraycopy(baWordSize,0,res,0,baWordSize.length);
        System.arraycopy(baRounds,0,res,baWordSize.length,baRounds.length);
        System.arraycopy(baMacLength,0,res,baWordSize.length + baRounds.length,baMacLength.length);
        return res;
    }
}
