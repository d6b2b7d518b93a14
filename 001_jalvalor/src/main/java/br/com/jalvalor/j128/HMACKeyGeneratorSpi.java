package br.com.jalvalor.j128;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Gerador do Service Provider Interface o <code>KeyGeneratorSpi</code>.
 *
 */
public class HMACKeyGeneratorSpi extends KeyGeneratorSpi {

	/** gerador de numeros aleatorios 	 */
	private SecureRandom random;
	/**	tamanho do tipo, em bits 	 */
	private int keySize;

	/**
	 * Construtor padrao. Nao tem parametros.
	 *
	 */
	public HMACKeyGeneratorSpi() {
		br.com.jalvalor.license.License.checkSDKJava();
		random = null;
		keySize = 128;
	}

	
	/**
	 * Inicializa o gerador aleatorio com os seguintes parâmetros da Espec.
	 * <ul>
	 * <li>
	 * random
	 *
	 * @param random
	 *            entrada para o gerador de numeros aleatórios.
	 * @see SecureRandom
	 */
	public void engineInit(SecureRandom random) {
		br.com.jalvalor.license.License.checkSDKJava();
		if (random != null) {
			this.random = random;
		} else {
			new SecureRandom();
		}
		this.keySize = 128;
	}

	/**
	 * Inicializa o gerador aleatorio com os seguintes parametros da Espec.
	 * <ul>
	 * <li>
	 * algParams</li>
	 * <li>
	 * random .</li>
	 * </ul>
	 *
	 * @param algParams
	 *            a interface abstrata para os parâmetros do algoritmo
	 * @param random
	 *            entrada para o gerador de numeros aleatórios.
	 * @exception InvalidAlgorithmParameterException
	 *                sempre, pois parâmetros não são suportados.
	 *
	 * @see SecureRandom
	 * @see AlgorithmParameterSpec
	 */
	public void engineInit(
		AlgorithmParameterSpec algParams,
		SecureRandom random)
		throws InvalidAlgorithmParameterException {
		throw new InvalidAlgorithmParameterException(
			"AlgorithmParameterSpec is not supported");
	}

	/**
	 * Inicializa o gerador aleatorio com os seguintes parametros da Espec. *
	 * <ul>
	 * <li>
	 * keySize</li>
	 * <li>
	 * random .</li>
	 * </ul>
	 *
	 * @param keySize
	 *            numero de bits drepresentando o tamanho da chave gerada.
	 * @param random
	 *            entrada para o gerador de numeros aleatórios.
	 *
	 * @see SecureRandom
	 */
	public void engineInit(int keySize, SecureRandom random)
		throws InvalidParameterException {
		br.com.jalvalor.license.License.checkSDKJava();
		if (random != null) {
			this.random = random;
		} else {
			new SecureRandom();
		}
		if (keySize < 40) {
			throw new InvalidParameterException(
				"small key length - less than 40 bits");
		} else {
			this.keySize = keySize;
		}
	}

	/**
	 * Gera uma chave de acordo com a especificaçãoO valor de retorno nunca é
	 * nulo.
	 *
	 * @return secretKey instância de <code>SecretKey</code>.
	 */
	public SecretKey engineGenerateKey() {
		byte[] tmp =
			new byte[(keySize % 8 == 0) ? keySize / 8 : keySize / 8 + 1];
		if (random == null) {
			random = new SecureRandom();
		}
		random.nextBytes(tmp);
		SecretKey ret = null;
		try {
			ret = new HMACSecretKey(tmp);
		} catch (InvalidKeyException e) {
		}
		return ret;
	}
}
