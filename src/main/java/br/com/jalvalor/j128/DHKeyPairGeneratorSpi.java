package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.math.BigInteger;
import java.security.AlgorithmParameterGenerator;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

public class DHKeyPairGeneratorSpi extends KeyPairGeneratorSpi {

	private final int KEYSIZE = 1024;
	private final int PRIMESIZE = 2048;
	private final int CERTAINTY = 30;

	private boolean initialized;
	private SecureRandom random;
	private DHParameterSpec dhParamSpec;

	/**
	 * Inicializa a classe
	 */
	public DHKeyPairGeneratorSpi() {
		super();
		License.checkSDKJava();
		initialized = false;
	}

	/* Javadoc copiado de KeyPairGeneratorSpi.initialize 
	 * Esse método gera os parâmetros criptográficos e o chama o initialize(AlgorithmParameterSpec params,
	 * SecureRandom random). Essa implementação considera que um keysize menor que 1 significa que
	 * não foi especificado pelo usuário e, nesse caso, é usado o tamanho de 2048*/
	public void initialize(int keysize, SecureRandom random) {

		DHParameterSpec params = null;
		License.checkSDKJava();
		
		try {
			// gera os parâmetros criptográficos e inicializa o objeto
			AlgorithmParameterGenerator algParamGen = CryptoFactory.getFactory().
					createAlgorithmParameterGenerator("DH", "J128"); 
	
			algParamGen.init(PRIMESIZE);// tamanho do campo fixo em 2048
			
			params = (DHParameterSpec)(algParamGen.generateParameters().
					getParameterSpec(DHParameterSpec.class)); 		
			
				// Inicializa considerando que o valor pode estar incorreto ou não foi atribuído o valor
				initialize(new DHParameterSpec(params.getP(), params.getG(), keysize <= 0 ? 0 : keysize), random);
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		} 		
	}

	/* Javadoc copiado de KeyPairGeneratorSpi.initialize 
	 * Inicializa o gerador de criptográfico DH com um conjunto de parâmetros criptográficos.
	 * @throws InvalidAlgorithmParameterException quando os parâmetros criptográficos
	 *	não são uma instância da classe DHParameterSpec.
	 *	Para entender melhor o conteúdo do objeto DHParameterSpec, leia a referência do
	 *	javax.crypto.spec.DHParameterSpec.
	 */
	public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException{
		License.checkSDKJava();
		
		if (!(params instanceof DHParameterSpec)){
			throw new InvalidAlgorithmParameterException("Invalid DH parameter specification");
		}

		dhParamSpec = (DHParameterSpec) params;
		this.random = random;
		initialized = true;
	}

	/* Javadoc copiado de KeyPairGeneratorSpi.generateKeyPair 
	 * Caso este código seja inicializado sem alguma chamada dos métodos initialize()
	 * ele chama o método "initialize(1024, ?)", onde 1024 é o keysize e
	 * ? é uma nova instancia de SecureRandom.
	 * Caso a propriedade L seja 0, ou seja sem tamanho definido, 
	 * o algoritmo para geração da chave será o seguinte:
	 * <p>
	 * <ol>
	 *	<li> Definir P como o tamanho do primo do dhParamSpec
	 *	<li> Definir X como um prime obtido de um SecureRandom de tamanho P
	 *	<li> Inicializar Y = g^x mod p
	 * </ol>
	 *A implementação do código em Java foi feita da seguinte forma:
	 *<ol>
	 *	<li> int P = this.dhParamSpec.getP().bitLength();
	 * 	<li> BigInteger x = new BigInteger(p, 30, this.random);
	 * 	<li> BigInteger y = g.modPow(x, this.dhParamSpec.getP());
	 * </ol> 	
	 * Caso a propriedade L possua um valor diferente de 0, o
	 * algoritmo para geração da chave será o abaixo:
	 * <p>
	 * <ol>
	 * 	<li> L = dhParamSpec.getL()
	 *	<li> Definir X como um prime obtido de (1/2 *2^L) <= x  < (2^L)
	 *	<li> Inicializar y = g^x mod p
	 * </ol>
	 *A implementação do código em Java foi feita da seguinte forma:
	 *<ol>
	 *	<li> int L = this.dhParamSpec.getL();
	 * 	<li> BigInteger low = BigInteger.valueOf( 2 ).pow(L-1);
	 * 	<li> BigInteger high = BigInteger.valueOf( 2 ).pow(L);
	 * 	<li> BigInteger x = new BigInteger(L, 30, this.random);
	 * 	<li> BigInteger y = g.modPow(x, this.dhParamSpec.getP());
	 * </ol>	
	 *
	 */
	public KeyPair generateKeyPair() {

		DHPrivateKey dhPrivKey = null;
		DHPublicKey dhPubKey = null;
		BigInteger x = null;
		BigInteger y = null;
		BigInteger lowLim = null,highLim= null;
		int L = 0, pSize = 0;
		boolean flag = false;
		
		// Verifica se o objeto foi inicializado
		if (!initialized){
			initialize(KEYSIZE, new SecureRandom());
		}

		try{
			L = dhParamSpec.getL();
			if(L==0) { //L eh undefined	
				pSize = dhParamSpec.getP().bitLength();
				highLim = dhParamSpec.getP().subtract(BigInteger.ONE);
				do{
					flag=false;
					x= new BigInteger(pSize, CERTAINTY, this.random);
					if(x.bitLength()<pSize || x.compareTo(highLim)>=0)
						flag = true;
				}while(flag);
				
			} else{	//L definido
				lowLim = BigInteger.valueOf( 2 ).pow(L-1);
				highLim = BigInteger.valueOf( 2 ).pow(L);
				do{
					flag=false;
					x= new BigInteger(L, CERTAINTY, this.random);
					if(x.bitLength()<L || x.compareTo(lowLim)<0 || x.compareTo(highLim)>=0)
						flag = true;
				}while(flag);
							
			}			
			y = dhParamSpec.getG().modPow(x, dhParamSpec.getP()); 

			dhPrivKey = new DHPrivateKey(x, dhParamSpec.getP(), dhParamSpec.getG());
			dhPubKey = new DHPublicKey(y, dhParamSpec.getP(), dhParamSpec.getG());			
		}
		catch (Exception e) {
			e.printStackTrace(System.out);
			throw new RuntimeException(e.getMessage());
		}

		return new KeyPair(dhPubKey, dhPrivKey);
	}
}
