package br.com.jalvalor.pkcs.pkcs11.provider;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Classe utilizada para encapsular parâmetros de geração de chave
 * via tokens PKCS#11. Empacota:
 * <ul>
 * <li>Um AlgorithmParameterSpec...não necessário...dep. na estratégia</li>
 * <li>PublicKeyAttributes: Contém todos os atributos da chave pública</li>
 * <li>PrivateKeyAttributes: Contém todos os atributos da chave privada</li>
 * </ul>
 */
public class PKCS11KeyPairGenSpec implements AlgorithmParameterSpec {
	private AlgorithmParameterSpec subParams;
	private PrivateKeyAttributes privKeyAttributes;
	private PublicKeyAttributes pubKeyAttributes;
	private int keySize;
	private boolean adjustKeySize;
	
	public PKCS11KeyPairGenSpec(AlgorithmParameterSpec subParams,
			PublicKeyAttributes pubKeyAttributes,
			PrivateKeyAttributes privKeyAttributes) {
		this.subParams = subParams;
		this.privKeyAttributes = privKeyAttributes;
		this.pubKeyAttributes = pubKeyAttributes;
	}
		
	public PKCS11KeyPairGenSpec(int keySize, 
			PublicKeyAttributes pubKeyAttributes,
			PrivateKeyAttributes privKeyAttributes) {
		this.keySize = keySize;
		this.privKeyAttributes = privKeyAttributes;
		this.pubKeyAttributes = pubKeyAttributes;
	}
	
	public PKCS11KeyPairGenSpec(int keySize,
			boolean adjustKeySize,
			PublicKeyAttributes pubKeyAttributes,
			PrivateKeyAttributes privKeyAttributes) {
		this.keySize = keySize;
		this.adjustKeySize = adjustKeySize;
		this.privKeyAttributes = privKeyAttributes;
		this.pubKeyAttributes = pubKeyAttributes;
	}

	/**
	 * Retorna true se possui parâmetros adicionais de chave.
	 */
	public boolean hasSubParams() {
		return this.subParams != null;
	}
	
	/**
	 * Retorna o tamanho da chave.
	 */
	public int getKeySize() {
		return this.keySize;
	}
	
	public boolean isKeySizeAdjustable() {
		return this.adjustKeySize;
	}
	
	/**
	 * Retorna a implementação de AlgorithmParameterSpec.
	 */
	public AlgorithmParameterSpec getSubParams() {
		return this.subParams;
	}
	
	/**
	 * Retorna os atributos da chave privada.
	 */
	public PrivateKeyAttributes getPrivKeyAttributes() {
		return this.privKeyAttributes;
	}
	
	/**
	 * Retorna os atributos da chave publica.
	 */
	public PublicKeyAttributes getPubKeyAttributes() {
		return this.pubKeyAttributes;
	}
}
