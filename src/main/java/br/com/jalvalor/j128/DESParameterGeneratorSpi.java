package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

/**
 * Generates the initialization vector of DES.
 */
public class DESParameterGeneratorSpi extends IVParameterGeneratorSpi {
    /**
     * Defines the algorithm for this parameter generator.
     */
    public void init() {
        License.checkSDKJava();
        alg = "DES";
    }
}
