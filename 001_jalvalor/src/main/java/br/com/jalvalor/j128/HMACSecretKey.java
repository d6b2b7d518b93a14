package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Chave secreta para operações HMAC.
 * 
 */
public class HMACSecretKey implements SecretKey {

	/** 	Matriz de bytes armazenando a chave
	 */
	private byte[] key;

	/**
	 * Construtor da chave.
	 * 
	 * @param	key	array de bytes representando a chave
	 * 
	 * @throws InvalidKeyException exceção lançada chave imprópria
	 */
	public HMACSecretKey(byte[] key) throws InvalidKeyException {
		if (key == null) {
			throw new InvalidKeyException("null key");
		}
		if (key.length < 40 / 8) {
			throw new InvalidKeyException(
				"small key length - less than 40 bits");
		}
		this.key = key;
	}

	/**
	 * Retorna o hash code, calculado a partir dos bytes da chave.
	 * 
	 */
	public int hashCode() {
		int hash = 0;
		if (key != null) {
			for (int i = 0; i < key.length; i++) {
				hash = 31 * hash + (key[i] & 0xFF);
			}
		}
		return hash;
	}

	/**
	 * Compara se duas chaves são iguais.
	 * 
     * @param obj objeto que será comparado a este objeto
     * @return true se os dois objetos são iguais
	 */
	public boolean equals(Object obj) {
		byte[] otherKey = null;
		try {
			otherKey = ((SecretKey) obj).getEncoded();
		} catch (Exception e) {
			return false;
		}
		if (this.key.length != otherKey.length) {
			return false;
		}
		for (int i = 0; i < this.key.length; i++) {
			if (this.key[i] != otherKey[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Retorna o algoritmo.
	 * 
     * @return String algoritmo
	 */
	public String getAlgorithm() {
		return "HMAC";
	}

	/**
	 * Retorna o formato da chave.
	 * 
     * @return String formato
	 */
	public String getFormat() {
		return "RAW";
	}

	/**
	 * Retorna o encoding da chave.
	 * 
     * @return array de bytes com a codificação da chave
	 */
	public byte[] getEncoded() {
		return (byte[]) this.key.clone();
	}
}
