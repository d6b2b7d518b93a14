package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

/**
 * <p>The service provider interface of the <code>AlgorithmParameterGeneratorSpi</code>
 * class. This class provides the interface of Triple DES parameter generator for Triple DES algorithm.</p>
 *
 */
public class TripleDESParameterGeneratorSpi extends IVParameterGeneratorSpi {
    /**
     * Defines the algorithm for this parameter generator.
     */
    public void init() {
        License.checkSDKJava();
        alg = "3DES";
    }
}
