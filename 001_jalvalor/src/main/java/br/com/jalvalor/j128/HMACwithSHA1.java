package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.MacSpi;

/**
 * CSP para o MAC HMAC SHA-1.
 * 
 * 
 */
public class HMACwithSHA1 extends MacSpi {

	/**
	 * Message digest para o algoritmo.
	 * 
	 */
	private MessageDigest messageDigest;
	/**
	 * Tamanho do bloco de dados trabalhado.
	 * 
	 */
	private int blockSize = 64;
	/**
	 * Tamanho do MAC.
	 * 
	 */
	private int macLength = 20;
	/**
	 * Padding
	 * 
	 */
	private byte ipadByte = (byte) 0x36;
	private byte opadByte = (byte) 0x5C;

	private byte[] ipad;
	private byte[] opad;
	private byte[] keyBytes;

	/**
	 * Construtor padrão.
	 * 
	 * @throws NoSuchAlgorithmException
	 *             problemas de segurança ou bibliotecas do sistema
	 */
	public HMACwithSHA1() throws NoSuchAlgorithmException {
		br.com.jalvalor.license.License.checkSDKJava();
		messageDigest =
			CryptoFactory.getFactory().createMessageDigest("SHA1");
	}

	/**
	 * Calcula o MAC para dados em buffer
	 * 
     * @return array de bytes digest
	 */
	public byte[] engineDoFinal() {
		try {
			byte[] hashIn = messageDigest.digest();
			messageDigest.reset();
			messageDigest.update(opad);
			byte[] ret = messageDigest.digest(hashIn);
			engineReset();
			return ret;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Calcula o MAC para dados em buffer
	 * 
     * @param output array de bytes de saída
     * @param outOffset deslocamento
	 */

	public void engineDoFinal(byte[] output, int outOffset) {

		try {
			byte[] hashIn = messageDigest.digest();
			messageDigest.reset();

			messageDigest.update(opad);
			messageDigest.update(hashIn);

			byte[] hashOut = messageDigest.digest();
			System.arraycopy(hashOut, 0, output, outOffset, macLength);
			engineReset();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tamanho do MAC.
	 * 
     * @return tamanho do MAC
	 */
	public int engineGetMacLength() {
		return macLength;
	}

	/**
	 * Inicializa o MAC com chave e parâmetros.
	 * 
     * @param key chave secreta
     * @param params especificação de parâmetros
     * @throws InvalidKeyException erro lançado caso a chave seja inválida
     * @throws InvalidAlgorithmParameterException erro lançado caso o algoritmo seja inválido
	 */
	public void engineInit(Key key, AlgorithmParameterSpec params)
		throws InvalidKeyException, InvalidAlgorithmParameterException {

		br.com.jalvalor.license.License.checkSDKJava();

		ipad = new byte[blockSize];
		opad = new byte[blockSize];

		keyBytes = key.getEncoded();

		// chave maior que o bloco: usa o hash da chave
		if (keyBytes.length > blockSize) {
			messageDigest.reset();
			keyBytes = messageDigest.digest(keyBytes);
		}
		byte[] inbuff = new byte[blockSize];
		System.arraycopy(keyBytes, 0, inbuff, 0, keyBytes.length);
		keyBytes = inbuff;
		System.arraycopy(keyBytes, 0, ipad, 0, keyBytes.length);
		System.arraycopy(keyBytes, 0, opad, 0, keyBytes.length);

		for (int i = 0; i < blockSize; i++) {
			ipad[i] = (byte) (ipad[i] ^ ipadByte);
			opad[i] = (byte) (opad[i] ^ opadByte);
		}

		messageDigest.update(ipad);

	}

	/**
	 * Reseta o estado do MAC.
	 * 
	 */
	public void engineReset() {
		messageDigest.reset();
		if (ipad != null) {
			messageDigest.update(ipad);
		}
	}

	/**
	 * Atualiza este MAC com o byte do input.
	 * 
     * @param input byte de entrada
	 */
	public void engineUpdate(byte input) {
		messageDigest.update(input);
	}

	/**
	 * Atualiza o MAC com o array de bytes.
	 * 
     * @param input array de bytes de entrada
     * @param offset posição inicial no array de entrada
     * @param len quantidade de bytes a processar
	 */
	public void engineUpdate(byte[] input, int offset, int len) {
		messageDigest.update(input, offset, len);
	}
}
