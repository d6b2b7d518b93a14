package br.com.jalvalor.j128.pbe;

import java.util.Set;

/**
 * Parameters (PBEParameter of PKCS #5) of the PBES1 aliases.
 */
public class PBES1ParamsFactory extends PBEStandardParamsFactory {

    public Set getAliasSet() {
        return PBES1SchemeFactory.staticGetAliasSet();
    }
}
