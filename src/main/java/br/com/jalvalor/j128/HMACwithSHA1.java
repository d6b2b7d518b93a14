package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * Esta classe implementa o algoritmo HMAC com a função HASH SHA-1. 
 *
 */
public class HMACwithSHA1 extends MacSpi {
	private MessageDigest md;                                       
	private int blockSize = 64;	
	private int macLength = 20;	
	private byte ipad = (byte)0x36; 
	private byte opad = (byte)0x5C;	
	private byte[] KXORIpad;	                        //Valor resultante de K XOR ipad ao concatenar a chave ao seu final	
	private byte[] KXOROpad;	                        //Valor resultante de K XOR opad ao concatenar a chave ao seu final		
	private byte[] keyBytes;	                        //Armazena os bytes da chave
	private Key key;	                                //Chave privada	 

    ////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Construtor. Cria um objeto JCA MessageDigest para a funcao SHA-1
	 */	
	public HMACwithSHA1() throws NoSuchAlgorithmException{
		License.checkSDKJava();
		md = CryptoFactory.getFactory().createMessageDigest("SHA1");

	}
    ////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Finaliza o processamento do basecando armazenado.
	 */		
	public byte[] engineDoFinal() {
		try{
			byte[] digest = md.digest();
			md.reset();
			md.update(KXOROpad);
			byte[] result = md.digest(digest);
			engineReset();
			return result;
					
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Finaliza o processamento do basecando armazenado, armazenando o mac gerado
	 * em output a partir do offset outOfset.
	 */		
	public void engineDoFinal(byte[] output, int outOffset) {
		try{
			byte[] digest = md.digest();
			md.reset();
			md.update(KXOROpad);
			md.update(digest);
			digest = md.digest();
			System.arraycopy(digest, 0, output, outOffset, macLength);
			engineReset();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Retorna o tamanho do mac gerado
	 */		
	public int engineGetMacLength() {
		return macLength;
	}
	
	/**
	 * Inicializa o objeto com uma chave criptográfica.
	 */	
	public void engineInit(Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
		License.checkSDKJava();
		this.key = key;
		initHmac();
	}
	/**
	 * Inicializa o HMAC
	 */	
	private void initHmac(){
		KXORIpad = new byte[blockSize];
		KXOROpad = new byte[blockSize];
		keyBytes = key.getEncoded();
		
		if(keyBytes.length > blockSize){ //Caso o comprimento da chave seja maior 
			md.reset();
			keyBytes = md.digest(keyBytes);
		}

		byte[] hashInput = new byte[blockSize];
		System.arraycopy(keyBytes, 0, hashInput, 0, keyBytes.length);
		keyBytes = hashInput;
		System.arraycopy(keyBytes, 0, KXORIpad, 0, keyBytes.length);
		System.arraycopy(keyBytes, 0, KXOROpad, 0, keyBytes.length);
		for(int i=0; i< blockSize; i++){
			KXORIpad[i] ^= ipad;
			KXOROpad[i] ^= opad;
		}
		md.reset();
		md.update(KXORIpad);
	}
	
	/**
	 * Reseta o HMAC com relação a chave inicial, tornando possível um reuso.
	 */		
	public void engineReset(){
		md.reset();
		initHmac();
	}
	
	/**
	 * Adiciona um novo byte ao bloco a ser processado.
	 */		
	public void engineUpdate(byte input){
		md.update(input);
	}

	/**
	 * Adiciona novos bytes ao bloco a ser processado.
	 */		
	public void engineUpdate(byte[] input, int inOffset, int inLen){
		md.update(input, inOffset, inLen);
	}

	
}
