/*
 * Runs the IDEA block cipher on 8-byte blocks with a 16-byte key inside the BlockCipherSpi
 * framework. init expands the key held by the superclass into 52 encryption subkeys and 52
 * decryption subkeys, and it must run before encryptBlock or decryptBlock, which otherwise use
 * all-zero tables. Both directions share crypt and differ only in the subkey table passed.
 * getAlgParams wraps the superclass IV for every mode except ECB.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.misc.BitRotation;

import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implementação do IDEA Cipher
 * 
 *
 */
public class IDEACipherSpi extends BlockCipherSpi {

    /**
     * Chaves usadas na encriptografia.
     * 
     */
    private int[] encryptKeys;
    /**
     * Chaves usadas na desencriptografia.
     * 
     */
    private int[] decryptKeys;

    public IDEACipherSpi () {
        super();
	blockSize = 8;
	keySize = 16;
        // 52 subkeys: 8 rounds of 6 each plus 4 for the output transform.
        encryptKeys = new int[52];
        decryptKeys = new int[52];
	br.com.jalvalor.license.License.checkSDKJava();
    }

    public byte[] encryptBlock( byte[] in) {
	return crypt(in, encryptKeys);
    }

    public byte[] decryptBlock( byte[] in) {
	return crypt(in, decryptKeys);
    }

    /**
     * Reads only the first 8 bytes of in, as four big-endian 16-bit words, and returns a new
     * 8-byte array.
     */
    private byte[] crypt( byte[] in, int[] keys) {
	int[] inta = new int[4];
	
	// copy 4 16-bit blocks from a byte array
	for( int i=0; i < 4; i++) {
	    inta[i] = (int) in[2*i]&0xFF;
	    inta[i] = inta[i] << 8;
	    inta[i] |= (int) in[2*i+1]&0xFF;
	}	
	
	int[] t = new int[14];
	int keyPos = 0;
	for( int round=0; round < 8; round++) {
	    
	    t[0] = mulMod( inta[0], keys[keyPos++]);
	    t[1] = (inta[1] + keys[keyPos++])&0xFFFF;
	    t[2] = (inta[2] + keys[keyPos++])&0xFFFF;
	    t[3] = mulMod( inta[3], keys[keyPos++]);
	    t[4] = t[0] ^ t[2];
	    t[5] = t[1] ^ t[3];
	    t[6] = mulMod( t[4], keys[keyPos++]);
	    t[7] = (t[5] + t[6])&0xFFFF;
	    t[8] = mulMod( t[7], keys[keyPos++]);
	    t[9] = (t[6] + t[8])&0xFFFF;
	    t[10] = t[0] ^ t[8];
	    t[11] = t[2] ^ t[8];
	    t[12] = t[1] ^ t[9];
	    t[13] = t[3] ^ t[9];
	    
	    // The middle words are stored swapped (t[12] into slot 1, t[11] into slot 2).
	    inta[0] = t[10];
	    inta[1] = t[12];
	    inta[2] = t[11];
	    inta[3] = t[13];
	}
	// Undoes the swap made by the last round before the output transform.
	int temp = inta[1];
	inta[0] = mulMod( inta[0], keys[keyPos++]);
	inta[1] = (inta[2] + keys[keyPos++])&0xFFFF;
	inta[2] = (temp + keys[keyPos++])&0xFFFF;
	inta[3] = mulMod( inta[3], keys[keyPos++]);

	// copy 4 16-bit blocks to a byte array
	byte[] ret = new byte[8];
	for( int i=0; i < 4; i++) {
	    ret[2*i] = (byte) (inta[i]>>>8);
	    ret[2*i+1] = (byte) (inta[i]);
	}
	return ret;
    }

    public void init() {
		br.com.jalvalor.license.License.checkSDKJava();
	expandEncryptKey();
	expandDecryptKey();
    }

    private void expandEncryptKey() {
	// Works on a copy, so the stored key array is not changed by the rotations.
	byte[] key = (byte[]) getKey().clone();
	byte[] buffer = new byte[16];

	// Six passes take 8 subkeys each (48 in all), rotating the 128-bit key by 25 bits between
	// passes; the last 4 come from the first 8 bytes after the sixth rotation.
	for( int start=0; start < 6; start++) {

	    for( int i=0; i < 8; i++) {
		encryptKeys[start*8+i] = (int) key[2*i]&0xFF;
		encryptKeys[start*8+i] = encryptKeys[start*8+i] << 8;
		encryptKeys[start*8+i] |= (int) key[2*i+1]&0xFF;
	    }

	    // rotaciona a chave 25 bits à esquerda
	    key = BitRotation.byteArrayLeftRotation( key, 25);
	}

	// processa o restante
	for( int i=0; i < 4; i++) {
	    encryptKeys[48+i] = (int) key[2*i]&0xFF;
	    encryptKeys[48+i] = encryptKeys[48+i] << 8;
	    encryptKeys[48+i] |= (int) key[2*i+1]&0xFF;
	}
    }

    private void expandDecryptKey() {
	// Rebuilds encryptKeys from the current key so the inversion below matches it.
	expandEncryptKey();
	int[] temp = encryptKeys.clone();

	for( int r=0; r < 8; r++) {
	    decryptKeys[6*r + 0] = mulInverse( temp[48-6*r]);
	    // Decryption round r inverts the keys of encryption round 7-r. Only r == 0 keeps the two
	    // additive keys in order, because it inverts the output transform, which undoes the round
	    // swap; the 2 MA keys are copied unchanged.
	    if (r == 0) {
		decryptKeys[6*r + 1] = addInverse( temp[49-6*r]);
		decryptKeys[6*r + 2] = addInverse( temp[50-6*r]);
	    }
	    else {
		decryptKeys[6*r + 1] = addInverse( temp[50-6*r]);
		decryptKeys[6*r + 2] = addInverse( temp[49-6*r]);
	    }
	    decryptKeys[6*r + 3] = mulInverse( temp[51-6*r]);

	    decryptKeys[6*r + 4] = temp[46-6*r];
	    decryptKeys[6*r + 5] = temp[47-6*r];
	}
	decryptKeys[48] = mulInverse( temp[0]);
	decryptKeys[49] = addInverse( temp[1]);
	decryptKeys[50] = addInverse( temp[2]);
	decryptKeys[51] = mulInverse( temp[3]);
    }
    
    // multiplicação módulo 2^16+1, com 0 representando 2^16
    private int mulMod( int a, int b) {
	if (a == 0) {
	    // a = 0 stands for 2^16, which is -1 mod 65537, so the product is 65537 - b; with b = 1
	    // this gives 65536, masked to 0.
	    return (0x10001 - b)&0xFFFF;
	}
	if (b == 0) {
	    return (0x10001 - a)&0xFFFF;
	}
	// May overflow int, but >>>16 and &0xFFFF still read the 32 bits as unsigned.
	int prod = a*b;
	a = prod&0xFFFF;
	b = prod>>>16;

	// Since 2^16 is -1 mod 65537, hi*2^16 + lo reduces to lo - hi; e.g. 256*256 = 65536 gives lo
	// 0, hi 1, so 65536, stored as 0.
	if (a >= b) {
	    return (a-b)&0xFFFF;
	}
	else {
	    return (a-b+0x10001)&0xFFFF;
	}	
    }

    /**
     * Negation mod 2^16; 0 maps to 0.
     */
    private int addInverse( int a) {
	return (0x10000-a)&0xFFFF;
    }

    // inverso multiplicativo módulo 2^16+1 (algoritmo de Euclides estendido)
    private int mulInverse( int x) {

	int a = 0x10001;
	int b = x;
	int u = 0;
	int v = 1;
	int t;

    // 0 (that is, 2^16, equal to -1) and 1 are their own inverses.
    if (b <= 1)
        return b;
	
    int gcd;
	
	// Only the coefficient of x is tracked; a negative result is brought back into range by adding
	// 65537.
	while( true) {

	    gcd = a % b;
	    t = a/b;
	    a = b;

	    if (gcd == 0) {
		if (v<0) {
		    v = v + 0x10001;
		}
		return v&0xFFFF;
	    }
	    b = gcd;
	    gcd = v;
	    v = u - t*v;
	    u = gcd;
	}
    }

	/**
	 * Implemente este método para armazenar, em alguma mídia, os dados
	 * necessários para inicializar este objeto. Utilize as versões
	 * <code>engineGetKey()</code> ou <code>engineGetIV()</code> para obter
	 * a informação que será salva.
	 *
	 * @return O objeto que contém AlgorithmParameters ou  null
	 */
	protected AlgorithmParameters getAlgParams() {
		// ECB uses no IV, so there are no parameters to return.
		if (mode == ECB_MODE){
			return null;
		}
		try {
			CryptoFactory fc = CryptoFactory.getFactory();
			AlgorithmParameters setr =
						fc.createAlgorithmParameters("IDEA", "J128");
			IvParameterSpec ivps =
						new IvParameterSpec(super.engineGetIV());
			setr.init(ivps);
			return setr;
		} catch (Exception e) {
			// Any failure is rethrown unchecked with its cause kept.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
