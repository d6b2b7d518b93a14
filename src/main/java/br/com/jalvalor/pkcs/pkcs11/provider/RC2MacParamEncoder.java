/*
 * Turns RC2 MAC parameters into a token mechanism's parameter bytes, with the layout picked by the
 * mechanism type. The general-MAC mechanism takes effective key bits followed by MAC length from
 * an RC2MacParameterSpec. Any other mechanism takes only the effective key bits from a standard
 * RC2ParameterSpec.
 */
package br.com.jalvalor.pkcs.pkcs11.provider;

import br.com.jalvalor.pkcs.pkcs11.LocalEncoder;
import br.com.jalvalor.pkcs.pkcs11.MechanismType;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.RC2ParameterSpec;

public class RC2MacParamEncoder implements MacParamEncoder {
    public RC2MacParamEncoder() {
    }

    /**
     * The macLength argument is not read, so only the spec's own values reach the output. A spec
     * of the wrong class for the chosen layout fails the cast with ClassCastException.
     */
    public byte[] encodeMacParams(LocalEncoder enc, MechanismType mec, AlgorithmParameterSpec spec,
                                  int macLength) {
        // 260 = CKM_RC2_MAC_GENERAL
        if (mec.getType() == 260L)
            return encodeGeneral(enc, (RC2MacParameterSpec)spec);
        else
            return encodeDefault(enc, (RC2ParameterSpec)spec);
    }

    private byte[] encodeDefault(LocalEncoder enc, RC2ParameterSpec spec) {
        return enc.encodeULong(spec.getEffectiveKeyBits());
    }

    private byte[] encodeGeneral(LocalEncoder enc, RC2MacParameterSpec spec) {
        byte[] baEffective = enc.encodeULong(spec.getNumEffectiveBits());
        byte[] baMacLength = enc.encodeULong(spec.getMacLengthBytes());
        // Fields are joined in fixed order, effective bits first and then MAC length, so encodings
        // of a and b bytes give an array of a+b bytes.
        byte[] res = new byte[baEffective.length + baMacLength.length];
        System.arraycopy(baEffective,0,res,0,baEffective.length);
        System.arraycopy(baMacLength,0,res,baEffective.length,baMacLength.length);
        return res;
    }
}
