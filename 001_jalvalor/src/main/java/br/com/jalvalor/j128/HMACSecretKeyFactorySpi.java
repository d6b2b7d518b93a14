package br.com.jalvalor.j128;

import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Classe para conversões de chaves baseadas num <code>byte[]</code>. A
 * implementação padrão usa apenas o método <code>getEncoded</code> da chave
 * para criar uma <code>SecretKey</code> para o algoritmo desejado.
 * 
 */
public class HMACSecretKeyFactorySpi extends SecretKeyFactorySpi {
	
	
	/**
	 * Construtor da classe. 
	 */
	public HMACSecretKeyFactorySpi() {
		br.com.jalvalor.license.License.checkSDKJava();
		
	}

	/**
	 * Verifica se o <code>KeySpec</code> passado é o suportado pelo algoritmo e
	 * cria uma nova <code>SecretKey</code> baseada neste.
	 * 
	 * @param keySpec
	 *            formato válido
     * @return SecretKey chave
     * @throws InvalidKeySpecException erro lançado quando algum parâmtro é incompatível
	 */
	public SecretKey engineGenerateSecret(KeySpec keySpec)
		throws InvalidKeySpecException {

		if ((keySpec != null) && keySpec instanceof SecretKeySpec) {
			SecretKeySpec key = (SecretKeySpec) keySpec;
			return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
		} else {
			throw new InvalidKeySpecException("Invalid key spec");
		}

	}

	/**
	 * Retorna a chave no formato, internamente, definido (por exemplo PKCS#8
	 * para private, X.509 para public)
	 * 
	 * @param key
	 *            chave
	 * @param keySpec
	 *            classe que irá receber a string encodada
     * @return KeySpec Spec da chave secreta
     * @throws InvalidKeySpecException se a chave secreta não pode ser convertida
	 */
	public KeySpec engineGetKeySpec(SecretKey key, Class keySpec)
		throws InvalidKeySpecException {
		try {
			if (key != null
				&& (key.getAlgorithm().toLowerCase().startsWith("hmac")
					|| key.getFormat().equalsIgnoreCase("RAW"))) {
				Class secKeySpecClass =
					Class.forName("javax.crypto.spec.SecretKeySpec");
				if (keySpec != null
					&& secKeySpecClass.isAssignableFrom(keySpec)) {
					return new SecretKeySpec(key.getEncoded(), key.getAlgorithm());
				} else {
					throw new InvalidKeySpecException("Invalid key spec");
				}
			} else {
				throw new InvalidKeySpecException("Invalid key format/algorithm");
			}
		} catch (ClassNotFoundException e) {
			throw new InvalidKeySpecException(
							"Unsupported key spec: " +e.getMessage());
		}
	}

	/**
	 * Traduz uma chave de uma fábrica para outra, isto é, converte a chave em
	 * uma válida chave para este <code>SecretKeyFactory</code>.
	 * 
	 * @param key
	 *            a chave do <code>SecretKeyFactory</code> que será traduzida
	 *            para este tipo
     * @return SecretKey chave secreta
     * @throws InvalidKeyException erro lançado quando a chave é inválida
	 */
	public SecretKey engineTranslateKey(SecretKey key)
		throws InvalidKeyException {
		return new SecretKeySpec(key.getEncoded(), "HMAC");
	}
}
