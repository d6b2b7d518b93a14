/*
 * Performs RSA encryption and decryption with PKCS#1 v1.5-style block padding as a JCA cipher
 * engine. engineInit stores the key material and the direction. engineUpdate and engineDoFinal
 * join any buffered leftover bytes with the new input, cut the result into blocks through
 * nextBlock, transform each block with doRSA, and turn each result into output bytes through
 * toBlockBytes. Encryption pads chunks of blockSize-11 bytes into full blocks, and decryption
 * strips that padding from whole blocks. engineUpdate keeps an incomplete trailing chunk in
 * pending for the next call, and scratch buffers are overwritten with random bytes before they are
 * dropped.
 */
package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class RSACipherSpi extends javax.crypto.CipherSpi {
	private static final org.apache.log4j.Category LOG;
	/**
	 * engineSetPadding writes the matching literal values 0 to 3 into paddingType.
	 */
	private final int PADDING_PKCS1 = 0;
    private final int PADDING_BLOCK_TYPE_0 = 1;
    private final int PADDING_BLOCK_TYPE_1 = 2;
    private final int PADDING_BLOCK_TYPE_2 = 3;
    /**
     * mode is 0 until engineInit sets it to 1 (encrypt) or 2 (decrypt). While it is 0, nextBlock
     * and toBlockBytes return null and engineGetOutputSize returns 0.
     */
    private final int MODE_NONE = 0;
    private final int MODE_ONE = 1;
    private final int MODE_TWO = 2;
    private final int MODE_THREE = 3;
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    /**
     * paddingType is read only when encrypting with a private key. Value 1 selects zero filler,
     * and any other value selects 0xFF filler.
     */
    private int paddingType;
    private int mode;
    /**
     * keyType is 1 for a public key, 2 for a private key without CRT parts, and 3 for a CRT
     * private key. Value 3 switches doRSA to the Chinese remainder path.
     */
    private int keyType;
    private java.math.BigInteger modulus;
    private java.math.BigInteger exponentD;
    private java.math.BigInteger exponentE;
    private java.math.BigInteger primeP;
    private java.math.BigInteger primeQ;
    private java.math.BigInteger dP;
    private java.math.BigInteger dQ;
    private java.math.BigInteger qInv;
    /**
     * engineInit copies exponent from exponentD for private keys or from exponentE for public
     * keys. doRSA reads it only when keyType is not 3.
     */
    private java.math.BigInteger exponent;
    /**
     * random comes from engineInit, or is a new SecureRandom when null is passed. It supplies the
     * nonzero filler bytes of type-2 blocks.
     */
    private java.security.SecureRandom random;
    /**
     * pending holds the input tail that engineUpdate could not yet turn into a block. concat
     * places it in front of the next input, and every update, final and init call wipes and clears
     * it.
     */
    private byte pending[];
    
    /**
     * rng is a plain Random used only by fillRandomPadding to overwrite buffers that are being
     * discarded. It never produces padding.
     */
    java.util.Random rng;
    
    /**
     * The key parts start as null, so engineInit must run before anything that needs the block
     * size, because that size is read from modulus.
     */
    public RSACipherSpi() {
		rng = new java.util.Random();
		LOG.debug("RSACipherSpi created");
        br.com.jalvalor.license.License.checkSDKJava();
        paddingType = 0;
        keyType = 0;
        qInv = null;
        dQ = null;
        dP = null;
        primeQ = null;
        primeP = null;
        exponent = null;
        exponentE = null;
        exponentD = null;
        modulus = null;
    }
 
    /**
     * Only null, the empty string or exactly "ECB" (case-sensitive) are accepted. Each block is
     * transformed on its own, so no chaining mode applies.
     */
    public void engineSetMode(String s)
        throws java.security.NoSuchAlgorithmException
    {
        LOG.info((new StringBuffer("engineSetMode(")).append(s).append(")").toString());
        if(s != null && !s.equals("") && !s.equals("ECB"))
            throw new java.security.NoSuchAlgorithmException((new StringBuffer("mode not supported:")).append(s).toString());
        else
            return;
    }
 
    /**
     * Names are compared case-insensitively. Null, the empty string and PKCS1Padding all map to 0.
     */
    public void engineSetPadding(String s) throws NoSuchPaddingException {
        LOG.info((new StringBuffer("engineSetPadding(")).append(s).append(")").toString());
        if(s == null)
            paddingType = 0;
        else
        if(s.equalsIgnoreCase(""))
            paddingType = 0;
        else
        if(s.equalsIgnoreCase("BlockType1"))
            paddingType = 2;
        else
        if(s.equalsIgnoreCase("BlockType0"))
            paddingType = 1;
        else
        if(s.equalsIgnoreCase("BlockType2"))
            paddingType = 3;
        else
        if(s.equalsIgnoreCase("PKCS1Padding"))
            paddingType = 0;
        else
            throw new NoSuchPaddingException((new StringBuffer("Padding not supported :")).append(s).toString());
    }
    /**
     * Returns the modulus length in bytes, rounded up. For example, a 1023-bit modulus gives 127
     * full bytes plus 7 bits, so 128; a 1024-bit modulus gives exactly 128.
     */
    public int engineGetBlockSize() {
        int i = modulus.bitLength();
        if(i % 8 > 0)
            return i / 8 + 1;
        else
            return i / 8;
    }
 
    /**
     * Gives a worst-case size that counts pending bytes. When encrypting, each started chunk of
     * i1-11 bytes becomes one full block: with i1=128, 200 bytes means chunks of 117, so 2 blocks
     * or 256 bytes. When decrypting, each started block yields at most i1-11 bytes: 256 bytes
     * gives 2*117=234.
     */
    public int engineGetOutputSize(int i) {
        int i1 = engineGetBlockSize();
        int j = i1 - 11;
        int k = i + (pending != null ? pending.length : 0);
        if(mode == 1) {
            if(k % j == 0)
                return (k / j) * i1;
            else
                return (k / j + 1) * i1;
        }
        if(mode == 2) {
            if(k % i1 == 0)
                return (k / i1) * j;
            else
                return (k / i1 + 1) * j;
        } else {
            return 0;
        }
    }
 
    /**
     * Neither an IV nor parameters exist, because blocks are not chained.
     */
    public byte[] engineGetIV() {
        return null;
    }
 
    public java.security.AlgorithmParameters engineGetParameters() {
        return null;
    }
    
    public void engineInit(int i, java.security.Key key, java.security.SecureRandom securerandom)
        throws InvalidKeyException
    {
        // WRAP_MODE (3) becomes encrypt (1) and UNWRAP_MODE (4) becomes decrypt (2), so engineWrap
        // and engineUnwrap reuse the same block paths.
        if(i == 3)
            i = 1;
        else
        if(i == 4)
            i = 2;
        br.com.jalvalor.license.License.checkSDKJava();
        LOG.info((new StringBuffer("engineInit(")).append(i != 1 ? "DECRYPT_MODE" : "ENCRYPT_MODE").append(",").append(key.getEncoded()).append(",").append(securerandom).toString());
        // Leftover input from an earlier operation is wiped here so it is not put in front of data
        // from the new one.
        fillRandomPadding(pending);
        pending = null;
        mode = i;
        if(key == null)
            throw new InvalidKeyException("The key cannot be null");
        if(key instanceof java.security.interfaces.RSAPrivateKey) {
            // This test has to sit inside the RSAPrivateKey branch, because RSAPrivateCrtKey
            // extends RSAPrivateKey.
            if(key instanceof java.security.interfaces.RSAPrivateCrtKey) {
                keyType = 3;
                java.security.interfaces.RSAPrivateCrtKey rsaprivatecrtkey = (java.security.interfaces.RSAPrivateCrtKey)key;
                modulus = rsaprivatecrtkey.getModulus();
                exponentD = rsaprivatecrtkey.getPublicExponent();
                exponentE = rsaprivatecrtkey.getPrivateExponent();
                primeP = rsaprivatecrtkey.getPrimeP();
                primeQ = rsaprivatecrtkey.getPrimeQ();
                dP = rsaprivatecrtkey.getPrimeExponentP();
                dQ = rsaprivatecrtkey.getPrimeExponentQ();
                qInv = rsaprivatecrtkey.getCrtCoefficient();
            } else {
                keyType = 2;
                java.security.interfaces.RSAPrivateKey rsaprivatekey = (java.security.interfaces.RSAPrivateKey)key;
                modulus = rsaprivatekey.getModulus();
                exponentD = rsaprivatekey.getPrivateExponent();
                // Clearing the parts this key type lacks stops values from an earlier key of
                // another kind from being left behind.
                qInv = null;
                dQ = null;
                dP = null;
                primeQ = null;
                primeP = null;
                exponentE = null;
            }
            exponent = exponentD;
        } else
        if(key instanceof java.security.interfaces.RSAPublicKey) {
            keyType = 1;
            java.security.interfaces.RSAPublicKey rsapublickey = (java.security.interfaces.RSAPublicKey)key;
            modulus = rsapublickey.getModulus();
            exponentE = rsapublickey.getPublicExponent();
            qInv = null;
            dQ = null;
            dP = null;
            primeQ = null;
            primeP = null;
            exponentD = null;
            exponent = exponentE;
        } else {
            throw new InvalidKeyException((new StringBuffer("Not a java.security.interfaces RSA interface. (class:")).append(key.getClass().getName()).append(")").toString());
        }
        if(securerandom == null)
            random = new SecureRandom();
        else
            random = securerandom;
    }
    
    /**
     * Parameter-based initialisation is always rejected, so callers must use the three-argument
     * form.
     */
    public void engineInit(int i, java.security.Key key, java.security.spec.AlgorithmParameterSpec algorithmparameterspec, java.security.SecureRandom securerandom)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("no AlgorithmParameterSpec is supported");
    }
 
    public void engineInit(int i, java.security.Key key, java.security.AlgorithmParameters algorithmparameters, java.security.SecureRandom securerandom)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("no AlgorithmParameters is supported");
    }
    
    /**
     * The buffer is exactly engineGetOutputSize(j) long and written from offset 0, so the size
     * check inside never trips. The result is then trimmed to the bytes actually written.
     */
    public byte[] engineUpdate(byte abyte0[], int i, int j) {
        byte abyte1[] = new byte[engineGetOutputSize(j)];
        int k = 0;
        try {
            k = engineUpdate(abyte0, i, j, abyte1, 0);
        }
        catch(ShortBufferException shortbufferexception) {
            throw new Error(shortbufferexception.getMessage());
        }
        return trimToLength(abyte1, k);
    }
 
    /**
     * Flag 1 makes nextBlock store the last, possibly full, chunk in pending instead of returning
     * it. For example, when encrypting with 117-byte chunks, 250 bytes emit two blocks and keep 16
     * bytes. Exactly 234 bytes emit one block and keep 117, because a chunk that ends at the
     * buffer end counts as the tail.
     */
    public int engineUpdate(byte abyte0[], int i, int j, byte abyte1[], int k)
        throws ShortBufferException 
    {
        int l = 0;
        int i1 = 0;
        if(k + engineGetOutputSize(j) > abyte1.length)
            throw new ShortBufferException("output buffer is too small to hold the result");
        // concat copies pending into a new array first, so wiping pending right after leaves the
        // data being processed untouched.
        byte abyte2[] = concat(pending, abyte0, i, j);
        fillRandomPadding(pending);
        pending = null;
        for(java.math.BigInteger r = nextBlock(abyte2, l, 1); r != null;) {            
            java.math.BigInteger rsa = doRSA(r);
            byte abyte3[];
            try {
                abyte3 = toBlockBytes(rsa);
            }
            catch(BadPaddingException badpaddingexception) {
                // engineUpdate cannot declare BadPaddingException, so padding errors come out as
                // unchecked exceptions.
                throw new IllegalArgumentException(badpaddingexception.getMessage());
            }
            System.arraycopy(abyte3, 0, abyte1, k + i1, abyte3.length);
            i1 += abyte3.length;
            l++;
            r = nextBlock(abyte2, l, 1);
        }
        return i1;
    }
    
    public byte[] engineDoFinal(byte abyte0[], int i, int j) throws IllegalBlockSizeException, BadPaddingException {
        byte abyte1[] = new byte[engineGetOutputSize(j)];
        int k = 0;
        try {
            k = engineDoFinal(abyte0, i, j, abyte1, 0);
        }
        catch(ShortBufferException shortbufferexception) {
            throw new Error(shortbufferexception.getMessage());
        }
        if(k == -1)
			return null;
        else 
			return trimToLength(abyte1, k);
    }
 
    /**
     * Flag 2 makes nextBlock emit the trailing partial chunk as a shorter padded block instead of
     * saving it. The method returns 0 when there is neither pending data nor input.
     */
    public int engineDoFinal(byte abyte0[], int i, int j, byte abyte1[], int k)
        throws ShortBufferException, IllegalBlockSizeException, BadPaddingException 
    {
        Object obj = null;
        byte abyte2[] = null;
        byte abyte3[] = null;
        int l = 0;
        int i1 = 0;
        if(k + engineGetOutputSize(j) > abyte1.length)
            throw new ShortBufferException("output buffer is too small to hold the result");
        byte abyte4[] = concat(pending, abyte0, i, j);
        fillRandomPadding(pending);
        pending = null;
        if(abyte4 == null)
            return 0;
        try {
            // Ciphertext has to be a whole number of blocks, and this is checked before any block
            // is decrypted.
            if(mode == 2 && abyte4.length % engineGetBlockSize() != 0)
				throw new BadPaddingException("wrong key or corrupted data");
            for(java.math.BigInteger r = nextBlock(abyte4, l, 2); r != null;) {
                java.math.BigInteger rsa = doRSA(r);
                byte abyte5[] = toBlockBytes(rsa);
                System.arraycopy(abyte5, 0, abyte1, k + i1, abyte5.length);
                i1 += abyte5.length;
                l++;
                r = nextBlock(abyte4, l, 2);
            }
        }
        catch(Exception exception) {
            throw new BadPaddingException((new StringBuffer("Exception during do final:")).append(exception).toString());
        }
        return i1;
    }
 
    /**
     * The key's encoded form is encrypted in a single final call. The cipher must therefore be in
     * mode 1, which WRAP_MODE maps to.
     */
    public byte[] engineWrap(java.security.Key key)
        throws IllegalBlockSizeException, InvalidKeyException
    {
        byte abyte0[] = key.getEncoded();
        try {
            return engineDoFinal(abyte0, 0, abyte0.length);
        }
        catch(BadPaddingException badpaddingexception) {
            throw new InvalidKeyException((new StringBuffer("Unexpected error:")).append(badpaddingexception).toString());
        }
    }
    
    /**
     * After decryption the bytes are rebuilt as a key. Type 2 (PRIVATE_KEY) is read as PKCS#8,
     * type 1 (PUBLIC_KEY) as X.509, and type 3 (SECRET_KEY) goes through a secret key factory. A
     * secret key falls back to a plain SecretKeySpec when no factory exists for the algorithm.
     */
    public java.security.Key engineUnwrap(byte abyte0[], String s, int i) throws InvalidKeyException, NoSuchAlgorithmException {
        byte abyte1[] = null;
        try {
            abyte1 = engineDoFinal(abyte0, 0, abyte0.length);
        }
        catch(BadPaddingException badpaddingexception) {
            throw new InvalidKeyException((new StringBuffer("Error decrypting key:")).append(badpaddingexception).toString());
        }
        catch(IllegalBlockSizeException illegalblocksizeexception1) {
            throw new InvalidKeyException((new StringBuffer("Error decrypting key:")).append(illegalblocksizeexception1).toString());
        }
        try {
            javax.crypto.SecretKey secretkey;
            javax.crypto.SecretKeyFactory secretkeyfactory;
            switch(i) {
            case 2:
                return CryptoFactory.getFactory().createKeyFactory(s, "J128").generatePrivate(new PKCS8EncodedKeySpec(abyte1));

            case 1:
                return CryptoFactory.getFactory().createKeyFactory(s, "J128").generatePublic(new X509EncodedKeySpec(abyte1));

            case 3:
                try {
                    secretkeyfactory = CryptoFactory.getFactory().createSecretKeyFactory(s, "J128");
                    secretkey = secretkeyfactory.generateSecret(new SecretKeySpec(abyte1, s));
                }
                catch(java.security.NoSuchAlgorithmException nosuchalgorithmexception) {
                    return new SecretKeySpec(abyte1, s);
                }
                return secretkey;

            default:
                throw new InvalidKeyException((new StringBuffer("Invalid key type :")).append(i).toString());
            }
        }
        catch(NoSuchProviderException nosuchproviderexception) {
            throw new InvalidKeyException((new StringBuffer("Error creating key factory:")).append(nosuchproviderexception).toString());
        }
        catch(InvalidKeySpecException invalidkeyspecexception) {
            throw new InvalidKeyException((new StringBuffer("Error creating key :")).append(invalidkeyspecexception).toString());
        }
    }
    
    public java.math.BigInteger doRSA(java.math.BigInteger biginteger) {
        if(keyType == 3) {
            // Chinese remainder theorem
            java.math.BigInteger biginteger1 = biginteger.mod(primeP).modPow(dP, primeP);
            // The steps are m1 = c^dP mod p, m2 = c^dQ mod q, h = (m1-m2)*qInv mod p, and result =
            // m2 + h*q. Worked case: p=5, q=11, d=27 (e=3), so dP=3, dQ=7, qInv=1. For c=2, m1=3
            // and m2=7. h=(-4) mod 5=1, because BigInteger.mod never returns a negative value. The
            // result is 18, and 18^3 mod 55 = 2.
            java.math.BigInteger biginteger2 = biginteger.mod(primeQ).modPow(dQ, primeQ);
            return biginteger1.subtract(biginteger2).multiply(qInv).mod(primeP).multiply(primeQ).add(biginteger2);
        } else {
            return biginteger.modPow(exponent, modulus);
        }
    }
 
    /**
     * The flag is 1 from engineUpdate, which holds back the tail, and 2 from engineDoFinal, which
     * processes the tail.
     */
    private java.math.BigInteger nextBlock(byte abyte0[], int i, int j) {
        if(mode == 1)
            return buildPaddedBlock(abyte0, i, j);
        if(mode == 2)
            return buildRawBlock(abyte0, i, j);
        else
            return null;
    }
 
    /**
     * The block layout is 0x00, a type byte, blockSize-k-3 filler bytes, 0x00, then k data bytes.
     * Since k is at most blockSize-11, the filler is at least 8 bytes. For example, with 128-byte
     * blocks a 117-byte chunk gets 8 filler bytes and a 20-byte final chunk gets 105.
     */
    private java.math.BigInteger buildPaddedBlock(byte abyte0[], int i, int j) {
        int i1 = engineGetBlockSize() - 11;
        int l = i1 * i;
        int k;
        // The strict < means a chunk that ends exactly at the buffer end takes the tail path.
        // During update it is therefore held back for the final call.
        if(l + i1 < abyte0.length) {
            k = i1;
        } else {
            if(l >= abyte0.length)
                return null;
			k = abyte0.length - l;
            if(j == 1) {
				pending = new byte[k];
				System.arraycopy(abyte0, l, pending, 0, k);
				return null;
			}
        }
		byte abyte1[] = new byte[engineGetBlockSize()];
		abyte1[0] = 0;
		byte abyte3[] = new byte[engineGetBlockSize() - k - 3];
		if(keyType == 1) {
			abyte1[1] = 2;
			// Public-key blocks use type 2 with random nonzero filler. A zero byte would be read
			// by unpad as the separator, so zeros are redrawn until nonzero.
			random.nextBytes(abyte3);
			for(int k1 = 0; k1 < abyte3.length; k1++)
				if(abyte3[k1] == 0) {
					byte byte0;
					do byte0 = (byte)random.nextInt();
					while(byte0 == 0);
					abyte3[k1] = byte0;
				}
			System.arraycopy(abyte3, 0, abyte1, 2, abyte3.length);
		} else {
			// Private-key blocks use type 0 with zero filler when paddingType is 1. Otherwise they
			// use type 1 with 0xFF filler (-1).
			if(paddingType == 1) {
				abyte1[1] = 0;
				for(int l1 = 0; l1 < abyte3.length; l1++)
					abyte3[l1] = 0;
			} else {
				abyte1[1] = 1;
				for(int i2 = 0; i2 < abyte3.length; i2++)
					abyte3[i2] = -1;
			}
			System.arraycopy(abyte3, 0, abyte1, 2, abyte3.length);
		}
		abyte1[abyte3.length + 2] = 0;
		System.arraycopy(abyte0, l, abyte1, abyte3.length + 3, k);				
		// This is the signed constructor. The leading 0x00 keeps the value positive and below the
		// modulus.
		return new BigInteger(abyte1);
    }
    
    /**
     * Each full blockSize slice becomes an unsigned integer. Here, unlike buildPaddedBlock, a
     * block ending exactly at the buffer end is processed at once. A partial tail is saved to
     * pending under flag 1. Under flag 2 it yields null, and engineDoFinal has already rejected
     * such lengths.
     */
    private java.math.BigInteger buildRawBlock(byte abyte0[], int i, int j) {
        byte abyte1[] = null;
        int l = engineGetBlockSize();
        int k = l * i;
        if(k + l <= abyte0.length) {
            int j1 = l;
            abyte1 = new byte[l];
            System.arraycopy(abyte0, k, abyte1, 0, j1);
            return new BigInteger(1, abyte1);
        }
        if(k < abyte0.length) {
            int i1 = abyte0.length - k;
            if(j == 1) {
                pending = new byte[i1];
                System.arraycopy(abyte0, k, pending, 0, i1);
            }
        }
        return null;
    }
 
    private byte[] toBlockBytes(java.math.BigInteger biginteger) throws BadPaddingException {
        if(mode == 1)
            return encodeFixed(biginteger);
        if(mode == 2)
            return unpad(biginteger);
        else
            return null;
    }
 
    /**
     * toByteArray can return blockSize+1 bytes with a leading sign zero, which is skipped through
     * i=1, or fewer bytes, which are left-padded with zeros. For example, with j=128, a 120-byte
     * value gets 8 leading zeros, and a 129-byte value starting with 0 is copied from index 1.
     */
    private byte[] encodeFixed(java.math.BigInteger biginteger) {
        byte abyte0[] = biginteger.toByteArray();
        byte abyte1[] = (byte[])null;
        int i = 0;
        int j = engineGetBlockSize();
        if(abyte0.length > j) {
            if(abyte0.length != j + 1 || abyte0[0] != 0)
				throw new Error("RSACipherSpi.class - Error #1: ciphertext block is bigger than allowed.");
            i = 1;
        }
        if(abyte0.length == j)
            return abyte0;
        abyte1 = new byte[j];
        int l = j - abyte0.length;
        int k;
        for(k = 0; k < l; k++)
            abyte1[k] = 0;
 
        System.arraycopy(abyte0, i, abyte1, k, j - k);
        return abyte1;
    }
    
    /**
     * toByteArray drops the block's leading 0x00, so a type 1 or 2 block arrives as blockSize-1
     * bytes starting with its type byte. For example, [02, 8 filler bytes, 00, 117 data bytes]
     * stops the scan at index 9 and returns the 117 bytes. Shorter values are treated as type-0
     * data: a sign zero is stripped, and up to blockSize-11 bytes are accepted.
     */
    private byte[] unpad(java.math.BigInteger biginteger) throws BadPaddingException {
        byte abyte0[] = biginteger.toByteArray();
        byte abyte1[] = (byte[])null;
        if(abyte0.length > engineGetBlockSize() - 1)
			throw new BadPaddingException("wrong key or corrupted data");
        if(abyte0.length == engineGetBlockSize() - 1) {
            if(abyte0[0] != 1 && abyte0[0] != 2)
				throw new BadPaddingException("corrupted block, bad block type");
            int i = 1;
            do {
                if(i >= abyte0.length || abyte0[i] == 0)
					break;
                i++;
            } while(true);
            // Reaching the end without finding a zero separator means the padding is malformed.
            if(i == abyte0.length)
				throw new BadPaddingException("corrupted block, bad padding");
            i++;
            abyte1 = new byte[abyte0.length - i];
            System.arraycopy(abyte0, i, abyte1, 0, abyte1.length);
        } else
        if(abyte0.length < engineGetBlockSize() - 1) {
            int j = engineGetBlockSize() - 11;
            if(abyte0[0] == 0) {
                if(abyte0.length - 1 > j)
					throw new BadPaddingException("corrupted block, bad padding");
                abyte1 = new byte[abyte0.length - 1];
                System.arraycopy(abyte0, 1, abyte1, 0, abyte1.length);
            } else {
                if(abyte0.length > j)
					throw new BadPaddingException("corrupted block, bad padding");
                abyte1 = new byte[abyte0.length];
                System.arraycopy(abyte0, 0, abyte1, 0, abyte1.length);
            }
        }
        return abyte1;
    }
    
    /**
     * Copies the first i bytes and then wipes the oversized original buffer.
     */
    private byte[] trimToLength(byte abyte0[], int i) {
        if(i > abyte0.length)		
			throw new Error("RSACipherSpi.class - Warning #1: ciphertext is already smaller.");
        if(i == abyte0.length)
			return abyte0;
        byte abyte1[] = new byte[i];
        System.arraycopy(abyte0, 0, abyte1, 0, i);
        fillRandomPadding(abyte0);
        abyte0 = (byte[])null;
        return abyte1;
    }
 
    // Overwrites the buffer with random bytes.
    private void fillRandomPadding(byte abyte0[]) {
        if(abyte0 != null) {
            int i = rng.nextInt();
            // Fall-through fills the first length%4 bytes from one random int, then the loop fills
            // the rest in groups of four starting at j. For example, with length 7, bytes 2, 1 and
            // 0 come from the first int and bytes 3 to 6 from the next one.
            int j = abyte0.length % 4;
            switch(j) {
            case 3:
                abyte0[2] = (byte)i;

            case 2:
                abyte0[1] = (byte)(i >> 8);

            case 1:
                abyte0[0] = (byte)(i >> 16);
			break;

            case 0:
			break;
            }
            for(int k = j; k < abyte0.length; k += 4) {
                int l = rng.nextInt();
                abyte0[k] = (byte)l;
                abyte0[k + 1] = (byte)(l >> 8);
                abyte0[k + 2] = (byte)(l >> 16);
                abyte0[k + 3] = (byte)(l >> 24);
            }
        }
    }
    
    /**
     * Returns prefix followed by the slice of j bytes from i. With no prefix and no input, the
     * result is null, which engineDoFinal treats as nothing to do. With a prefix but null input, j
     * zero bytes follow the prefix.
     */
    private byte[] concat(byte abyte0[], byte abyte1[], int i, int j) {
        if(abyte0 != null) {
            byte abyte2[] = new byte[abyte0.length + j];
            System.arraycopy(abyte0, 0, abyte2, 0, abyte0.length);
            if(abyte1 != null)
				System.arraycopy(abyte1, i, abyte2, abyte0.length, j);
			return abyte2;
        } else {
            byte abyte3[] = new byte[j];
            if(abyte1 != null) {
				System.arraycopy(abyte1, i, abyte3, 0, j);
				return abyte3;
			} else {
            return null;
			}
        }
    }
    
    public int engineGetKeySize(java.security.Key key) throws InvalidKeyException {
        return 1;
    }
    
    static Class thisClass;
    static	{
		// Resolves this class by name once so the logger is named after it.
		Class class1 = thisClass;
		if(class1 == null) {
			try {
				class1 = Class.forName("br.com.jalvalor.j128.RSACipherSpi");
			}
			catch(ClassNotFoundException classnotfoundexception) {
				throw new NoClassDefFoundError(classnotfoundexception.getMessage());
			}
			thisClass = class1;
		}
		LOG = org.apache.log4j.Category.getInstance(class1.getName());
	}
}
