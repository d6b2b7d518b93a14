package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;
import br.com.jalvalor.misc.BitRotation;

import java.security.AlgorithmParameters;

import javax.crypto.spec.IvParameterSpec;

/**
 * Esta classe implementa o algoritmo IDEA for Java
 *
 */
public class IDEACipherSpi extends BlockCipherSpi {
	/**
	 * Construtor padrão. 
	 */
	public IDEACipherSpi() {
		blockSize = 8;
		keySize = 16;
		License.checkSDKJava();
	}

	private int[] enckeys = new int[52];	//Chaves de criptografia.
	private int[] deckeys = new int[52];	//Chaves para decriptografia.

	/**
	 * Algoritmo de criptografia.
	 * @param input entrada para o algoritmo
	 * @return resultado da criptografia do bloco input
	 */
	public byte[] encryptBlock(byte[] input) {
		return processBlock(input, enckeys);
	}
	
	/**
	 * Algoritmo de decriptografia.
	 * @param input entrada para o algoritmo
	 * @return resutado da decriptografia do bloco input
	 */
	public byte[] decryptBlock(byte[] input) {
		return processBlock(input, deckeys);
	}

	
	/**
	 * Algoritmo de criptografia/decriptografia de um bloco.
	 * @param input entrada para o algoritmo.
	 * @param subkeys chaves de criptografia/decriptografia
	 * @return bloco de bytes resultante do processamento de input com as chaves subkeys
	 */
	private byte[] processBlock(byte[] input, int[] subkeys) {
		int[] X = new int[4];
		for(int i = 0; i < 4; i++) {
			X[i] = input[2*i] & 0xff;
			X[i] <<= 8;
			X[i] |= (input[2*i+1] & 0xff);
		}
		
		int[] op = new int[14];
		int stPos = 0;
		for(int round = 0; round < 8; round++) {
			op[0] = mul(X[0], subkeys[stPos++]);
			op[1] = (X[1]+subkeys[stPos++])&0xffff;

			op[2] = (X[2]+subkeys[stPos++])&0xffff;
			op[3] = mul(X[3], subkeys[stPos++]);
			op[4] = op[0]^op[2];
			op[5] = op[1]^op[3];
			op[6] = mul(op[4], subkeys[stPos++]);
			op[7] = (op[5]+op[6])&0xffff;
			op[8] = mul(op[7], subkeys[stPos++]);
			op[9] = (op[6]+op[8])&0xffff;
			X[0] = op[0]^op[8];
			X[1] = op[2]^op[8];
			X[2] = op[1]^op[9];
			X[3] = op[3]^op[9];
		}
		
		int tmp = X[1];
		X[0] = mul(X[0], subkeys[stPos++]);
		X[1] = (X[2]+subkeys[stPos++])&0xffff;
		X[2] = (tmp+subkeys[stPos++])&0xffff;
		X[3] = mul(X[3], subkeys[stPos++]);
		
		byte[] output = new byte[8];
		for(int i = 0; i < 4; i++) {
			output[2*i] = (byte)(X[i]>>>8); 
			output[2*i+1] = (byte)X[i];
		}
		return output;
	}
	
	public void init() {
		License.checkSDKJava();
		generateSubkeys();
		invertSubkeys();
	}
	
	/**
	 * Gera as chaves de criptografia a partir da chave principal.
	 */
	private void generateSubkeys() {
		
		
		byte[] keyCopy = new byte[16];
		keyCopy = (byte[])getKey().clone();

		for(int r = 0; r < 6; r++) {
			for(int i = 0; i < 8; i++) {
				enckeys[8*r+i] = keyCopy[2*i]&0xff;
				enckeys[8*r+i] <<= 8;
				enckeys[8*r+i] |= (keyCopy[2*i+1]&0xff);						
			}
			
			keyCopy = BitRotation.byteArrayLeftRotation(keyCopy, 25);
		}
		
		for(int i = 0; i < 4; i++) {
			enckeys[48+i] = keyCopy[2*i]&0xff;
			enckeys[48+i] <<= 8;
			enckeys[48+i] |= (keyCopy[2*i+1]&0xff);
		}
	}
	
	/**
	 * Gera as chaves para decriptografia a partir da chave principal.
	 */
	private void invertSubkeys() {
		generateSubkeys();
		int[] sk = (int[])enckeys.clone();
		for(int round = 0; round < 8; round++) {
			deckeys[6*round] = mulInv(sk[48-6*round]);
			
			if(round==0) {
				deckeys[6*round+1] = addInv(sk[49-6*round]);
				deckeys[6*round+2] = addInv(sk[50-6*round]);
			}
			else {
				deckeys[6*round+1] = addInv(sk[50-6*round]);
				deckeys[6*round+2] = addInv(sk[49-6*round]);
			}
			
			deckeys[6*round+3] = mulInv(sk[51-6*round]);
			
			deckeys[6*round+4] = sk[46-6*round];
			deckeys[6*round+5] = sk[47-6*round];
		}
		
		deckeys[48] = mulInv(sk[0]);
		deckeys[49] = addInv(sk[1]);
		deckeys[50] = addInv(sk[2]);
		deckeys[51] = mulInv(sk[3]);
	}

	
	//Multiplicação dos inteiros factor1 e factor2 módulo 65537 (2^16 + 1).
	private int mul(int factor1, int factor2) {
		if (factor1 == 0) {
			return 65537-factor2&0xffff;
		}
		if (factor2 == 0) {
			return 65537-factor1&0xffff;
		}
		
		int q = factor1 * factor2;
		int result = (q&0xffff)-(q>>>16);
		if (result < 0) {
			return (result+65537)&0xffff;
		} else {
			return result&0xffff;
		}
	}
	
	/**
	 * Calcula o inverso aditivo de num módulo 65536 (2^16).
	 */
	private int addInv(int num) {
		return 65536-num&0xffff;
	}

	/** 
	 * Calcula o inverso multiplicativo (no corpo de Galois) de num modulo 65537 (2^16+1), através do algoritmo de Euclides estendido 
	 */
	private int mulInv(int num){
		int mod = 65537;
		int x = num;
		int aux = 0;
		int q, r;
		int tmp;
		int inv = 1; 
		
		if (x <= 1) //0^(-1)= 0, 1^(-1)= 1
			return x; 
					
		boolean bTrue = true;

		while(bTrue){
			r = mod % x; 
			q = mod / x;
			if(r == 0){
				if(inv < 0)
					inv += 65537;					
				return inv & 0xffff;
			}
			
			mod = x;
			x = r;

			tmp = inv;
			inv = aux - q * inv;			
			aux = tmp;
		}						
		return 0;
	}
	
	protected AlgorithmParameters getAlgParams() {
		
		if (mode == ECB_MODE) return(null);
		
		try {
			AlgorithmParameters algParameters = CryptoFactory.getFactory().createAlgorithmParameters("IDEA", "J128");
			IvParameterSpec ivSpec = new IvParameterSpec(engineGetIV());
			
			algParameters.init(ivSpec);
			return(algParameters);
		} catch (Exception e) {
			throw(new RuntimeException(e.getMessage(), e));
		}
	}
}
