package br.com.jalvalor.j128;

import br.com.jalvalor.jca.CryptoFactory;
import br.com.jalvalor.license.License;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Category;

/** This class implements
<p><OL>
  <LI>RSA with PKCS#1 block types 0, 1 and 2
  </OL>
  <p>
*/

public class RSACipherSpi extends CipherSpi {

  private  static final Category cat = Category.getInstance(RSACipherSpi.class.getName());
  


  private final int NO_BLOCK_TYPE = 0;
  private final int BLOCK_TYPE_0 = 1;
  private final int BLOCK_TYPE_1 = 2;
  private final int BLOCK_TYPE_2 = 3;

  private final int NO_KEY = 0;
  private final int PUBLIC_KEY = 1;
  private final int PRIVATE_KEY = 2;
  private final int PRIVATE_CRT_KEY = 3;

  private final int UPDATE = 1;
  private final int DO_FINAL = 2;

  private int padding;
  private int opmode;
  private int keymode;

  // big ints (RSA parms)
  private BigInteger n;
  private BigInteger d;
  private BigInteger e;
  private BigInteger p;
  private BigInteger q;
  private BigInteger expP;
  private BigInteger expQ;
  private BigInteger coef;

  private BigInteger c;

  private SecureRandom random;

  private byte[] buffer;

  Random weakRandom = new Random();

  /** Construct a new <TT>RSACipherSpi</TT>
  */
  public RSACipherSpi(){
    super();
    cat.debug("RSACipherSpi created");
      License.checkSDKJava();

    padding=NO_BLOCK_TYPE;
    keymode = NO_KEY;

    coef = null;
    expQ = null;
    expP = null;
    q = null;
    p = null;
    c = null;
    e = null;
    d = null;
    n = null;
  }
  
  public int engineGetKeySize(Key key) throws InvalidKeyException{
	    return 1;
	  }


  /** Set the algorithm mode.
      If the method is not called, "ECB" is the default.
      RSA is only supported in ECB mode.
  */
  public void engineSetMode(String mode) throws NoSuchAlgorithmException {
    cat.info("engineSetMode("+mode+")");
    if((mode!=null) && !mode.equals("") && !mode.equals("ECB")){
      throw new NoSuchAlgorithmException("mode not supported:"+mode);
    }
  }

  /**
   * Set the padding scheme. 
   * If the method is not called, PKCS1Padding is the default.
 	* @param padding -  
 	* <ul>
 	* <li>PKCS1Padding, empty or null -(RSA pkcs#1): block type 2 for encryption with a public key, type 1 with a private key. 
 	* <li>BlockType0 - RSA PKCS#1 block type 0 when encrypting with a private key
 	* <li>BlockType1 - RSA PKCS#1 block type 1
 	* <li>BlockType2 - RSA PKCS#1 block type 2
 	* </ul>
 	*/
  public void engineSetPadding(String padding) throws NoSuchPaddingException {
    cat.info("engineSetPadding("+padding+")");
    if(padding==null) this.padding=NO_BLOCK_TYPE;
    else if (padding.equalsIgnoreCase("")) this.padding = NO_BLOCK_TYPE;
    else if (padding.equalsIgnoreCase("BlockType1")) this.padding = BLOCK_TYPE_1;
    else if (padding.equalsIgnoreCase("BlockType0")) this.padding = BLOCK_TYPE_0;
    else if (padding.equalsIgnoreCase("BlockType2")) this.padding = BLOCK_TYPE_2;
    else if (padding.equalsIgnoreCase("PKCS1Padding")) this.padding = NO_BLOCK_TYPE;
    else throw new NoSuchPaddingException("Padding not supported :"+padding);
  }

  /** Get the block size    
  */
  public int engineGetBlockSize(){
    int nLength = n.bitLength();
    if(nLength % 8>0) return nLength/8 + 1;
    return nLength/8;
  }

  /** Return the output size.
  */
  public int engineGetOutputSize(int inputLen) {
    int blockSize  = engineGetBlockSize();
    int maxDBSize = blockSize - 11;
    int totalLen = inputLen + ((buffer==null)?0:buffer.length);
    if(opmode==Cipher.ENCRYPT_MODE) {
      if(totalLen % maxDBSize == 0) return (totalLen / maxDBSize) * blockSize;
      else return ((totalLen / maxDBSize) + 1) * blockSize;
    }
    else if(opmode==Cipher.DECRYPT_MODE) {
      if(totalLen % blockSize == 0) return (totalLen / blockSize) * maxDBSize;
      else return ((totalLen / blockSize) + 1) * maxDBSize;
    }
    return 0;
  }

  /** RSA Iv's are not used.
  */
  public byte[] engineGetIV() {
    return null;
  }

  /** RSA parameters (like an Iv) are not used.
  */
  public AlgorithmParameters engineGetParameters() {
    return null;
  }

  /** init this engine 
  */
  public void engineInit (
    int opmode,
    Key key, 
    SecureRandom random
  ) throws InvalidKeyException {

	  
    // Cipher.WRAP_MODE and Cipher.UNWRAP_MODE are handled as encryption and decryption
    if(opmode == Cipher.WRAP_MODE){
    	opmode = Cipher.ENCRYPT_MODE;
    }else if(opmode == Cipher.UNWRAP_MODE){
    	opmode = Cipher.DECRYPT_MODE;
    }
	  
	  
      License.checkSDKJava();

    if (key==null) throw new InvalidKeyException("The key cannot be null");
    cat.info("engineInit("+((opmode==Cipher.ENCRYPT_MODE)?"ENCRYPT_MODE":"DECRYPT_MODE")+","+key.getEncoded()+","+random);

    // destroy any previous stored data (from a previous engine call)
    destroy(buffer);
    buffer=null;

    // store the operation mode
    this.opmode = opmode;

    // fill in the RSA parameters using public or private keys
    if(key instanceof java.security.interfaces.RSAPrivateKey) {
      if(key instanceof java.security.interfaces.RSAPrivateCrtKey) {
        keymode = PRIVATE_CRT_KEY;
        java.security.interfaces.RSAPrivateCrtKey rsaPrivateCrtKey = (java.security.interfaces.RSAPrivateCrtKey) key;
        n = rsaPrivateCrtKey.getModulus();
        d = rsaPrivateCrtKey.getPublicExponent();
        e = rsaPrivateCrtKey.getPrivateExponent();
        p = rsaPrivateCrtKey.getPrimeP();
        q = rsaPrivateCrtKey.getPrimeQ();
        expP = rsaPrivateCrtKey.getPrimeExponentP();
        expQ = rsaPrivateCrtKey.getPrimeExponentQ();
        coef = rsaPrivateCrtKey.getCrtCoefficient();
      }
      else {
        keymode = PRIVATE_KEY;
        java.security.interfaces.RSAPrivateKey rsaPrivateKey = (java.security.interfaces.RSAPrivateKey) key;
        n = rsaPrivateKey.getModulus();
        d = rsaPrivateKey.getPrivateExponent();
        coef = null;
        expQ = null;
        expP = null;
        q = null;
        p = null;
        e = null;
      } 
      c=d; // use private exponent for modexp
    }
    else if(key instanceof java.security.interfaces.RSAPublicKey) {
      keymode = PUBLIC_KEY;
      java.security.interfaces.RSAPublicKey rsaPublicKey = (java.security.interfaces.RSAPublicKey) key;
      n = rsaPublicKey.getModulus();
      e = rsaPublicKey.getPublicExponent();
      coef = null;
      expQ = null;
      expP = null;
      q = null;
      p = null;
      d = null;
      c=e; // using public exponent for modexp
    }
    else 
      throw new InvalidKeyException("Not a java.security.interfaces RSA interface. (class:"+key.getClass().getName()+")");

    // override random if needed
    if(random==null) this.random=new SecureRandom();
    else this.random=random;
  }

  /** engineInit using <TT>AlgorithmParameterSpec</TT> is not supported.
  */
  public void engineInit (
    int opmode,
    Key key,
    AlgorithmParameterSpec params,
    SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("no AlgorithmParameterSpec is supported");
  }

  /** engineInit using <TT>AlgorithmParameters</TT> is not supported.
  */
  public void engineInit (
    int opmode,
    Key key,
    AlgorithmParameters params,
    SecureRandom random)
    throws InvalidKeyException, InvalidAlgorithmParameterException {
    throw new InvalidAlgorithmParameterException("no AlgorithmParameters is supported");
  }

  /** update this engine
  */
  public byte[] engineUpdate(
    byte[] input,
    int inputOffset,
    int inputLen
  ) {
    byte[] output  = new byte[engineGetOutputSize(inputLen)];
    int len=0;
    try {
      len = engineUpdate(input,inputOffset,inputLen,output,0);
    }
    catch(ShortBufferException sbe){
      throw new Error(sbe.getMessage());
    }
    return cut(output,len);
  }

  /** update this engine
  */
  public int engineUpdate(
    byte[] input,
    int inputOffset,
    int inputLen, 
    byte[] output,
    int outputOffset
  ) throws ShortBufferException {
    BigInteger bigInt;
    byte[] text = null;
    byte[] block = null;
    int i;
    int idx = 0;

    if((outputOffset + engineGetOutputSize(inputLen)) > output.length)
      throw new ShortBufferException("output buffer is too small to hold the result");
   
    text = concat(buffer, input, inputOffset, inputLen);
    destroy(buffer);
    buffer=null;

    // RSA is applied block by block; an incomplete last block
    // is kept in the buffer for the next call.

    bigInt = octetToInt(text,i=0,UPDATE);
    while(bigInt!=null) {
      
      bigInt = doRSA(bigInt);
      
      try {
        block  = intToOctet(bigInt);
      }
      catch(BadPaddingException e){
        throw new IllegalArgumentException(e.getMessage());
      }
      System.arraycopy(block,0,output,outputOffset+idx,block.length);
      idx+=block.length;
      bigInt = octetToInt(text,++i,UPDATE);
    }
    return idx;
  }

  /** finish this engine 
  */
  public byte[] engineDoFinal(
    byte[] input, 
    int inputOffset,
    int inputLen
  ) throws IllegalBlockSizeException, BadPaddingException {
    byte[] output = new byte[engineGetOutputSize(inputLen)];
    int len=0;
    try {
      len = engineDoFinal(input,inputOffset,inputLen,output,0);
    }
    catch(ShortBufferException sbe){
      //if this happens, there is a bug in the engineGetOutputSize method
      throw new Error(sbe.getMessage());
    }
    if(len==-1) return null;
    return cut(output,len);
  }

  /** finish this engine 
  */
  public int engineDoFinal(
    byte[] input,
    int inputOffset,
    int inputLen, 
    byte[] output,
    int outputOffset
  ) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    BigInteger bigInt = null;
    byte[] text = null;
    byte[] block = null;
    int i;
    int idx = 0;

    if((outputOffset + engineGetOutputSize(inputLen)) > output.length)
      throw new ShortBufferException("output buffer is too small to hold the result");

    text = concat(buffer, input, inputOffset, inputLen);

    destroy(buffer);
    buffer=null;

    // RSA is applied block by block, including the incomplete last block.

    if(text==null) return 0; 

    try {

      // on decryption the ciphertext must be a multiple of
      // the key modulus size. If this is not true, the key
      // is wrong or the data has been tampered.

      if(( (opmode==Cipher.DECRYPT_MODE) && ((text.length % engineGetBlockSize()) != 0) ))
        throw new BadPaddingException("wrong key or corrupted data");

      bigInt = octetToInt(text,i=0,DO_FINAL);
      while(bigInt!=null) {
        bigInt = doRSA(bigInt);
        block  = intToOctet(bigInt); 
        System.arraycopy(block,0,output,outputOffset+idx,block.length);
        idx+=block.length;

        bigInt = octetToInt(text,++i,DO_FINAL);
      }

    }
    catch(Exception e){
      BadPaddingException exc = new BadPaddingException("Exception during do final:"+e);
      exc.initCause(e);
      throw exc;
    }
    return idx;
  }

  /** wrap a key
  */
  public byte[] engineWrap(
    Key key
  ) throws IllegalBlockSizeException, InvalidKeyException {
    byte[] encodedKey;

    encodedKey = key.getEncoded();
    try {
      return(engineDoFinal(encodedKey,0,encodedKey.length));
    }
    catch(BadPaddingException e){
      throw new InvalidKeyException("Unexpected error:"+e);
    }
  }

  /** unwrap a key
  */
  public Key engineUnwrap(
    byte[] wrappedKey,
    String wrappedKeyAlgorithm, 
    int wrappedKeyType
  ) throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] decKey;
    try {
      decKey = engineDoFinal(wrappedKey,0,wrappedKey.length);
    }
    catch(BadPaddingException e){
      throw new InvalidKeyException("Error decrypting key:"+e);
    }
    catch(IllegalBlockSizeException e){
      throw new InvalidKeyException("Error decrypting key:"+e);
    }
    try {
      switch(wrappedKeyType) {
        case Cipher.PUBLIC_KEY:
          KeyFactory kf = CryptoFactory.getFactory().createKeyFactory(wrappedKeyAlgorithm,"J128");
          return kf.generatePublic(new X509EncodedKeySpec(decKey));
        case Cipher.PRIVATE_KEY:
          kf = CryptoFactory.getFactory().createKeyFactory(wrappedKeyAlgorithm,"J128");
          return kf.generatePrivate(new PKCS8EncodedKeySpec(decKey));
        case Cipher.SECRET_KEY:
          SecretKey key;
          try {
            SecretKeyFactory ks = CryptoFactory.getFactory().createSecretKeyFactory(wrappedKeyAlgorithm,"J128");
            key = ks.generateSecret(new SecretKeySpec(decKey,wrappedKeyAlgorithm));
          }
          catch(NoSuchAlgorithmException e){
            return new SecretKeySpec(decKey,wrappedKeyAlgorithm);
          }
          return key;
      }
    }
    catch(NoSuchProviderException e){
      throw new InvalidKeyException("Error creating key factory:"+e);
    }
    catch(InvalidKeySpecException e){
      throw new InvalidKeyException("Error creating key :"+e);
    }

    throw new InvalidKeyException("Invalid key type :"+wrappedKeyType);
  }

  /** perform a RSA operation using big ints and return the result
  */
  public BigInteger doRSA(
    BigInteger bigInt
  ) {
    if(keymode==PRIVATE_CRT_KEY) {
      BigInteger m1 = bigInt.mod(p).modPow(expP,p); 
      BigInteger m2 = bigInt.mod(q).modPow(expQ,q);
      return m1.subtract(m2).multiply(coef).mod(p).multiply(q).add(m2);
    }
    else {
      return bigInt.modPow(c,n);
    }
  }

  /** converts the block number blockNum of the input to a big int,
      according to the operation mode; returns null when no block is left
  */
  private BigInteger octetToInt(
    byte[] input,
    int blockNum,
    int caller
  ) {
    if(opmode==Cipher.ENCRYPT_MODE) return octetToInt_ENCRYPTION(input,blockNum,caller);
    if(opmode==Cipher.DECRYPT_MODE) return octetToInt_DECRYPTION(input,blockNum,caller);
    return null;
  }

  /** pads a plaintext block (PKCS#1) and converts it to a big int
  */
 private BigInteger octetToInt_ENCRYPTION(
    byte[] input,
    int blockNum,
    int caller
  ) {
    // rsa pkcs#1 block
    byte[] padding;
    byte[] dataBlock;

    int maxDataBlockSize = engineGetBlockSize()-11;
    int inputOffset = maxDataBlockSize * blockNum; 
    if(inputOffset + maxDataBlockSize < input.length){
      //normal situation
      dataBlock = new byte[maxDataBlockSize];
    }
    else {
      if(inputOffset >= input.length){
        return null;
      }
      else {
        dataBlock = new byte[input.length-inputOffset];
        if (caller == UPDATE) {
          buffer = new byte[dataBlock.length];
          System.arraycopy(input,inputOffset,buffer,0,buffer.length);
          return null;  //not enough input to return a block
        }
      }
    }
    byte[] block = new byte[engineGetBlockSize()];
    block[0] = 0;
    int pLen = engineGetBlockSize() - dataBlock.length - 3;
    padding = new byte[pLen];
    byte b;
    if (keymode == PUBLIC_KEY) {
      //with a public key we use block type 2
      block[1] = 2;
      //random generation of the pad - 
      random.nextBytes(padding);
      //we need to eliminate zero bytes (allowed only for block type 0)
      for (int k = 0; k < padding.length; k++) {
        if (padding[k] == 0) {
          do {
            b = (byte) random.nextInt();
          } while (b == 0);
          padding[k] = b;
        }
      }
      System.arraycopy(padding, 0, block, 2, pLen);
    } 
    else {
      //with a private key we use block type 0 or 1
      if (this.padding == BLOCK_TYPE_0) {
        block[1] = 0;
        //fill the padding with zeros
        for (int x = 0; x < pLen; x++) 
          padding[x]=0;
      } 
      else {
        block[1] = 1;
        //fill the padding with 0xff
        for (int x = 0; x < pLen; x++) {
          padding[x]=(byte)0xff;
        }
      }
      System.arraycopy(padding, 0, block, 2, pLen);
    }
    block[pLen + 2] = 0;
    System.arraycopy(input, inputOffset, block, pLen + 3,
      dataBlock.length);
    BigInteger bi = new BigInteger(block);
    return bi;
  }

   private BigInteger octetToInt_DECRYPTION(
    byte[] input,
    int blockNum,
    int caller
  ) {
    int ctLen;
    int blockSize = engineGetBlockSize();
    int inputOffset = blockSize * blockNum; 
    if(inputOffset + blockSize <= input.length){
      ctLen=blockSize;
    }
    else {
      // not enough input to return a block
      // or no more input
      if(inputOffset >= input.length) 
        return null;
      ctLen=input.length-inputOffset;
      if (caller == UPDATE) {
         buffer=new byte[ctLen];
         System.arraycopy(input,inputOffset,buffer,0,ctLen);
      }
      return null; 
    }
    byte[] block = new byte[blockSize]; // ciphertext block
    System.arraycopy(input, inputOffset, block, 0, ctLen);
    // converts the ciphertext block to big integer
    return new BigInteger(1,block);
  }

  /** converts a big int to an octet string of the same length as the key
  */
  private byte[] intToOctet(
    BigInteger input
  ) throws BadPaddingException {
    if(opmode==Cipher.ENCRYPT_MODE) return intToOctet_ENCRYPTION(input);
    if(opmode==Cipher.DECRYPT_MODE) return intToOctet_DECRYPTION(input);
    return null;
  }

   /** converts a big int to an octet string of the same length as the key
  */
  private byte[] intToOctet_ENCRYPTION(
    BigInteger in
  ) {
    byte[] input;
    input = in.toByteArray();
    int inputOffset=0;
    int blockSize=engineGetBlockSize();
    if(input.length > blockSize) {
      if(input.length == blockSize+1 && input[0]==0)
        inputOffset=1; // just a signedness issue  
      else
        throw new Error("RSACipherSpi.class - Error #1: ciphertext block is bigger than allowed.");
    }

    if(input.length == blockSize) return input;

    byte[] output = new byte[blockSize];
    int numberOfZeros = blockSize-input.length;
    int i;
    // first add zeros
    for(i=0;i<numberOfZeros;i++)
      output[i] = 0;
    // now copy to the output byte array
    System.arraycopy(input,inputOffset,output,i,blockSize-i);
    return output;
  }

    /** converts a big int to the data block, removing the PKCS#1 padding
  */
  private byte[] intToOctet_DECRYPTION(
    BigInteger input
  ) throws BadPaddingException {
    byte[] block;
    byte[] dbBlock = null;
    block = input.toByteArray();
    int i;

    // the leading zero byte of the block is dropped by BigInteger
    if(block.length > engineGetBlockSize() - 1) {
      throw new BadPaddingException("wrong key or corrupted data");
    }

    if(block.length == engineGetBlockSize() - 1) {

      // block[0] is the block type: only types 1 and 2 are accepted;
      // the data starts after the first zero byte following the padding

      if((block[0] == 1) || (block[0] == 2)) {
        for(i = 1; (i < block.length) && (block[i] != 0); i++);
        if(i != block.length) {
          dbBlock = new byte[block.length - ++i];
          System.arraycopy(block, i, dbBlock, 0, dbBlock.length);
        }
        else throw new BadPaddingException("corrupted block, bad padding");
      }
      else throw new BadPaddingException("corrupted block, bad block type");
    }

    // shorter block: taken as unpadded data

    else {
      if (block.length < engineGetBlockSize() - 1) {

        int maxDataBlockSize = engineGetBlockSize() - 11;

        // skip the sign byte
        if(block[0] == 0) {
          if(block.length - 1 <= maxDataBlockSize) {
            dbBlock = new byte[block.length - 1];
            System.arraycopy(block, 1, dbBlock, 0, dbBlock.length);
          }
          else    
            throw new BadPaddingException("corrupted block, bad padding");
        }

      else {
        if(block.length <= maxDataBlockSize) {
          dbBlock = new byte[block.length];
          System.arraycopy(block, 0, dbBlock, 0, dbBlock.length);
        }
        else
          throw new BadPaddingException("corrupted block, bad padding");
      }

    }
  }

  return dbBlock;

  }

  /** reduces the output buffer size
  */
  private byte[] cut(byte[] input,int len){

    if(len > input.length) 
      throw new Error("RSACipherSpi.class - Warning #1: ciphertext is already smaller.");

    if(len == input.length) return input;

    byte[] output = new byte[len];
    System.arraycopy(input,0,output,0,len);
    destroy(input);
    input = null;
    return output;
  }

  /** destroys the input byte array
  */
  private void destroy(byte[] input) {
    if(input == null)
      return;

    int r;
    int i;
    r = weakRandom.nextInt();
    switch (input.length % 4) {
    case 3:
      input[2]=(byte)r;
    case 2:
      input[1]=(byte)(r >> 8);
    case 1:
      input[0]=(byte)(r >> 16);
    case 0:
    default:
     
    }
    for(i = input.length % 4; i < input.length; i+=4){
      r = weakRandom.nextInt();      
      input[i] = (byte)r;
      input[i+1] = (byte)(r >> 8);
      input[i+2] = (byte)(r >> 16);
      input[i+3] = (byte)(r >> 24);
    }
  }

  /** concatenate two byte arrays
  */
  private byte[] concat(byte[] buffer, byte[] input,int inputOffset,int inputLen) {
    byte[] output;
    if(buffer!=null){
      output = new byte[buffer.length + inputLen];
      System.arraycopy(buffer,0,output,0,buffer.length);
      if(input!=null)
        System.arraycopy(input,inputOffset,output,buffer.length,inputLen);
      return output;
    }
    else {
      output = new byte[inputLen];
      if(input!=null){
        System.arraycopy(input,inputOffset,output,0,inputLen);
        return output;
      }
    }
    return null;
  }
}
