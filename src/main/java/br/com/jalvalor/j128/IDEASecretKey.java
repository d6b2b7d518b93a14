package br.com.jalvalor.j128;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;

/**
 * Esta classe implementa uma chave secreta IDEA. 
 *
 */
public class IDEASecretKey implements SecretKey {
	private byte[] encoded;
	
	/**
	 * Construtor já carregando a chave secreta. A chave deve possuir no mínimo 40 bits
	 * @param encoded chave de encriptação
	 * @exception InvalidKeyException se a chave for nula ou possuir menos de 40 bits
	 */
	public IDEASecretKey(byte[] encoded) throws InvalidKeyException {
		if (encoded == null){
			throw new InvalidKeyException("null key");	
		}	
		
		if (encoded.length < 5){
			throw new InvalidKeyException("small key length - less than 40 bits");
		}	
				
		this.encoded = encoded;
	}
	
	/**
	 * Calcula o código hash para a chave.
	 */
	public int hashCode() {
		int hashCode = 0;
		
		if (encoded != null)
			for (int i = 0; i < encoded.length; i++) {
				hashCode = 31*hashCode + (encoded[i] & 0xff);
			}
		
		return(hashCode);
	}
		
	/**
	 * Testa se algum objeto de chave é igual a este.
	 */
	public boolean equals(Object obj) {
		byte[] objEncoded;
		try {
			objEncoded = ((SecretKey)obj).getEncoded();
		} catch (Exception e) {
			return(false);
		}
		
		if (encoded.length != objEncoded.length) return(false);
		
		for (int i = 0; i < encoded.length; i++)
			if (encoded[i] != objEncoded[i]) return(false);
		
		return(true);
	}
	
	/**
	 * Retorna o algoritmo da chave
	 */
	public String getAlgorithm() {
		return("IDEA");
	}
	
	/**
	 * Retorna o formato da chave. A chave deve será retornada no formato RAW.
	 */
	public String getFormat() {
		return("RAW");
	}
	
	/**
	 * Retorna a chave encodada.
	 * @return cópia da chave encodada.
	 */	
	public byte[] getEncoded() {
		return((byte[])encoded.clone());			
	}
}
