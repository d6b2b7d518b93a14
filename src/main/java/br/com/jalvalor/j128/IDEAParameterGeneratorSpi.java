package br.com.jalvalor.j128;

/**
 *  Gera os parâmetros (IV) para cifragem IDEA.
 *  
 */
public class IDEAParameterGeneratorSpi extends IVParameterGeneratorSpi {
    
    /**
     *  Construtor.
     */
    public IDEAParameterGeneratorSpi() {
		br.com.jalvalor.license.License.checkSDKJava();
    }

	/**
	 * Inicializador da classe. Define o nome do algoritmo.
	 *
	 */
	public void init(){
		br.com.jalvalor.license.License.checkSDKJava();
		alg = "IDEA";
	}

}
