/*
 * Generates RC2 parameters through the IV parameter generator. init() runs the license check and
 * names the algorithm RC2.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.license.License;

public class RC2ParameterGeneratorSpi extends IVParameterGeneratorSpi {
    
    public RC2ParameterGeneratorSpi () {
        License.checkSDKJava();
    }
    
    public void init () {
        License.checkSDKJava();
        alg = "RC2";
    }
    
}
