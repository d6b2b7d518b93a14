/*
 * Generates a random initialization vector and returns it as AlgorithmParameters for the algorithm
 * named in alg. engineInit turns a bit size into bytes, picks the random source and then calls the
 * subclass hook init. engineGenerateParameters fills an array of that many random bytes, wraps it
 * in an ASN1OctetString and initializes the parameters from its encoded bytes.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.asn1.ASN1OctetString;
import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.security.AlgorithmParameterGeneratorSpi;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Classe que gera um vetor de inicialização (IV).
 *
 */
public abstract class IVParameterGeneratorSpi extends AlgorithmParameterGeneratorSpi {
	private SecureRandom random;
	private int size;

	/**
	 * Names the algorithm whose AlgorithmParameters engineGenerateParameters creates.
	 */
	public String alg;

	
	/**
	 * Construtor padrão. 
	 */
	public IVParameterGeneratorSpi() {
		License.checkSDKJava();
	}
	
	public void engineInit(int size, SecureRandom random) {
		if( size <= 0 ) 
		{
			throw new IllegalArgumentException("The parameter size can?t be less than 1");
		}

		License.checkSDKJava();
		// Rounds bits up to whole bytes: 64 gives 8, 65 gives 9.
		this.size = ((size%8)==0)? (size/8):(size/8+1);

		License.checkSDKJava();
		// A null random falls back to a SHA1PRNG instance from the factory.
		if (random==null){
			try {
				this.random = CryptoFactory.getFactory().createSecureRandom("SHA1PRNG");
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		else{
			this.random=random;
		}
		init();
	}
	
	public void engineInit(AlgorithmParameterSpec genParamSpec, SecureRandom random) throws InvalidAlgorithmParameterException { 
		throw new UnsupportedOperationException("Method not supported.");
	}
	
	public AlgorithmParameters engineGenerateParameters() {
		// A null random means engineInit was never called, so size is still zero.
		if (random == null) {
			engineInit(64, null); // sem init: IV de 64 bits, o bloco destas cifras
		}
		byte[] IV = new byte[size];
		random.nextBytes(IV);
		try {
		ASN1OctetString oct = new ASN1OctetString();
		oct.setByteArray(IV);
		
			AlgorithmParameters algParams = CryptoFactory.getFactory().createAlgorithmParameters(alg);
			algParams.init(oct.getBytes());
			return(algParams);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		
	}

	/**
	 * Chamado ao final de engineInit(int, SecureRandom).
	 */
	public abstract void init();
	
}
