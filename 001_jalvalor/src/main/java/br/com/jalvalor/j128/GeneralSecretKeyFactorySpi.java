package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Classe para conversões de chaves baseadas num <code>byte[]</code>.
 * A implementação padrão usa apenas o método
 * <code>getEncoded</code> da chave para criar uma <code>SecretKey</code>
 * para o algoritmo desejado.
 *
 */
public class GeneralSecretKeyFactorySpi extends SecretKeyFactorySpi {
	
	/**
	 * Construtor
	 * 
	 */
	public GeneralSecretKeyFactorySpi() {
		br.com.jalvalor.license.License.checkSDKJava();
	}

	/**
	 * Retorna o nome do algoritmo suportado
	 *
	 */
	public String getAlgorithmName() {
		return "";
	}
	
	/**
	 * Verifica se o <code>KeySpec</code> passado é o suportado pelo algoritmo e
	 * cria uma nova <code>SecretKey</code> baseada neste.
	 *
	 * @param keySpec
	 *            formato válido
	 * @return a chave secreta criada a partir de keySpec
	 * @throws InvalidKeySpecException
	 *             formato de chave não suportado
	 */
	public SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException {

		if (keySpec instanceof SecretKeySpec)
			return new SecretKeySpec(
					((SecretKeySpec) keySpec).getEncoded(),
				getAlgorithmName());

		throw new InvalidKeySpecException("Only supports SecretKeySpecs");
	}

	/**
	 * Retorna a chave no formato, internamente, definido (por exemplo PKCS#8
	 * para private, X.509 para public)
	 *
	 * @return chave no formato definido previamente (por exemplo, PKCS#8 para
	 *         private, X.509 para public)
	 * @throws InvalidKeySpecException
	 *             Se a chave secreta não pode ser convertida
	 */
	public KeySpec engineGetKeySpec(SecretKey key, Class cls)
		throws InvalidKeySpecException {
		return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
	}

	/**
	 * Traduz uma chave de uma fábrica para outra,isto é, converte a chave em
	 * uma válida chave para este <code>SecretKeyFactory</code>
	 *
	 * @param otherKey
	 *            a chave do <code>SecretKeyFactory</code> que será traduzida
	 *            para este tipo
	 * @return a chave de acordo com este tipo de
	 *         <code>SecretKeyFactory</code>.
	 * @throws InvalidKeyException
	 */
	public SecretKey engineTranslateKey(SecretKey otherKey)
		throws InvalidKeyException {
		return otherKey;
	}
}
