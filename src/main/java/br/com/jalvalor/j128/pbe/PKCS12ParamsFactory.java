package br.com.jalvalor.j128.pbe;

import java.util.Set;

/**
 * Parameters (pkcs-12PbeParams, the shape of PBEParameter) of the PKCS #12 PBE
 * aliases.
 */
public class PKCS12ParamsFactory extends PBEStandardParamsFactory {

    public Set getAliasSet() {
        return PBE_PKCS12SchemeFactory.staticGetAliasSet();
    }
}
