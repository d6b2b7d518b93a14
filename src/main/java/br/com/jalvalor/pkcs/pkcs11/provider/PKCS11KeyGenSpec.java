package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Classe utilizada para encapsular parâmetros de geração de chave
 * secreta via tokens PKCS#11. Empacota:
 * <ul>
 * <li>Tamanho da chave (opcional...pode ser <i>ajustado</i> dependendo da estratégia)</li>
 * <li>Um AlgorithmParameterSpec...não necessário...dep. na estratégia</li>
 * <li>KeyAttributes: Contém todos os atributos da chave</li>
 * </ul>
 */
public class PKCS11KeyGenSpec implements AlgorithmParameterSpec {
	private AlgorithmParameterSpec subParams;
	private KeyAttributes keyAttributes;
	private int keySize = -1;
	
	public PKCS11KeyGenSpec (KeyAttributes keyAttributes) {
		this.keyAttributes = keyAttributes;
	}
	
	public PKCS11KeyGenSpec (AlgorithmParameterSpec subParams, KeyAttributes keyAttributes) {
		this.subParams = subParams;
		this.keyAttributes = keyAttributes;
	}
	
	public PKCS11KeyGenSpec (int keySize, KeyAttributes keyAttributes) {
		this.keySize = keySize;
		this.keyAttributes = keyAttributes;
	}

	/**
	 * Retorna true se possui parâmetros adicionais de chave.
	 */
	public boolean hasSubParams() {
		return subParams != null;
	}
	
	/**
	 * Retorna true se possui um tamanho definido para a chave.
	 */
	public boolean hasKeySize() {
		return keySize >= 0;
	}
	
	/**
	 * Retorna o tamanho da chave.
	 */
	public int getKeySize() {
		return keySize;
	}
	
	/**
	 * Retorna a implementação de AlgorithmParameterSpec.
	 */
	public AlgorithmParameterSpec getSubParams() {
		return subParams;
	}
	
	/**
	 * Retorna os atributos chave.
	 */
	public KeyAttributes getKeyAttributes() {
		return keyAttributes;
	}
}
