/*
 * Builds the consumer chain that does RSA encryption or decryption with a token key, and leaves
 * the actual consumers, block sizes and output size calculators to subclasses. The supported
 * createChain reads the key's modulus from the token to get its size in bytes. It then picks the
 * public or private branch by key type, then the encrypt or decrypt branch by cipher mode. Finally
 * it bundles the subclass's consumer, calculator and block size into one result. Both overloads
 * that take algorithm parameters refuse the call, so RSA chains are only built without parameters.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.strategies;

import br.com.jalvalor.pkcs.pkcs11.AttributeType;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.Handle;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SessionHandle;
import br.com.jalvalor.pkcs.pkcs11.TemplateAttribute;
import br.com.jalvalor.pkcs.pkcs11.jcryptoki.CryptokiException;
import br.com.jalvalor.pkcs.pkcs11.provider.ChainFactoryException;
import br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactory;
import br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactoryResult;
import br.com.jalvalor.pkcs.pkcs11.provider.OutputSizeCalculator;
import br.com.jalvalor.pkcs.pkcs11.provider.TokenContext;
import br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import org.apache.log4j.Category;

public abstract class RSACipherChainFactory implements CipherChainFactory
{
  private static final Category cat = Category.getInstance(RSACipherChainFactory.class.getName());

  /**
   * Create a new RSACipherChainFactory object.
   */
  public RSACipherChainFactory()
  {
    super();
  }

  public CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer,
      int mode, Handle key, int keyType, SecureRandom secureRandom) throws ChainFactoryException
  {
    // The modulus is read before the key type is checked, so a token or session error surfaces as
    // a ChainFactoryException even for a key type that the switch would reject.
    int keySize = getModulusSize(context, key);
    // key type codes: 2 = public key, 3 = private key
    switch (keyType)
    {
      case 2:
        return createPublicChain(context, endConsumer, mode, key, keySize, secureRandom);
      case 3:
        return createPrivateChain(context, endConsumer, mode, key, keySize, secureRandom);
      // Any key type code other than the two above ends here.
      default:
        throw new ChainFactoryException("Secret Keys are not supported on RSA");
    }
  } //  createChain

  /**
   * Maps the cipher mode to the private-key hooks, passing the same modulus byte count to the
   * consumer, block size and calculator so the three agree. Only ENCRYPT_MODE and DECRYPT_MODE are
   * accepted, and any other mode code throws. The SecureRandom reaches only the encrypt hook.
   */
  private CipherChainFactoryResult createPrivateChain(TokenContext context, DataConsumer endConsumer,
      int mode, Handle key, int keySize, SecureRandom secureRandom) throws ChainFactoryException
  {
    DataConsumer consumer;
    OutputSizeCalculator calc;
    int blockSize;
    switch (mode)
    {
      case Cipher.ENCRYPT_MODE:
        consumer = createPrivateEncrypt(context, endConsumer, key, keySize, secureRandom);
        blockSize = getBlockSizeEncrypt(keySize);
        calc = createOutputSizeCalculatorEncrypt(keySize);
        break;
      case Cipher.DECRYPT_MODE:
        consumer = createPrivateDecrypt(context, endConsumer, key, keySize);
        blockSize = getBlockSizeDecrypt(keySize);
        calc = createOutputSizeCalculatorDecrypt(keySize);
        break;
      default:
        throw new ChainFactoryException("Unsupported cipher mode:" + mode);
    } // switch
    return new CipherChainFactoryResult(consumer, calc, blockSize);
  } // createPrivateChain

  /**
   * Mirrors createPrivateChain for public keys and calls the public hooks instead. Again only the
   * encrypt hook receives the random source.
   */
  private CipherChainFactoryResult createPublicChain(TokenContext context, DataConsumer endConsumer,
      int mode, Handle key, int keySize, SecureRandom secureRandom) throws ChainFactoryException
  {
    DataConsumer consumer;
    OutputSizeCalculator calc;
    int blockSize;
    switch (mode)
    {
      case Cipher.ENCRYPT_MODE:
        consumer = createPublicEncrypt(context, endConsumer, key, keySize, secureRandom);
        calc = createOutputSizeCalculatorEncrypt(keySize);
        blockSize = getBlockSizeEncrypt(keySize);
        break;
      case Cipher.DECRYPT_MODE:
        consumer = createPublicDecrypt(context, endConsumer, key, keySize);
        calc = createOutputSizeCalculatorDecrypt(keySize);
        blockSize = getBlockSizeDecrypt(keySize);
        break;
      default:
        throw new ChainFactoryException("Unsupported cipher mode:" + mode);
    } // switch
    return new CipherChainFactoryResult(consumer, calc, blockSize);
  } // createPublicChain

  /**
   * Fails for any AlgorithmParameterSpec, whatever the mode, key or key type.
   */
  public CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer,
      int mode, Handle key, int keyType, AlgorithmParameterSpec paramSpec,
      SecureRandom secureRandom) throws ChainFactoryException
  {
    throw new ChainFactoryException("RSA does not supported parameters");
  } // createChain

  /**
   * Refuses the AlgorithmParameters form in the same way.
   */
  public CipherChainFactoryResult createChain(TokenContext context, DataConsumer endConsumer,
      int mode, Handle key, int keyType, AlgorithmParameters params, SecureRandom secureRandom)
      throws ChainFactoryException
  {
    throw new ChainFactoryException("RSA does not supported parameters");
  } // createChain

  /**
   * Appends the runtime class's simple name in brackets, so each subclass prints under its own
   * name; for example x.y.Foo becomes [Foo].
   */
  public void toString(StringBuffer sb, String tab)
  {
    String cname = this.getClass().getName();
    int p = cname.lastIndexOf('.');
    // lastIndexOf gives -1 for a name without a package, and then the name is kept whole.
    if (p > 0)
    {
      cname = cname.substring(p + 1);
    }
    sb.append("[" + cname + "]");
  } // toString

  /** 
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Delegates to the buffer form with an empty indent, so both forms produce the same text.
    StringBuffer sb = new StringBuffer();
    toString(sb, "");
    return sb.toString();
  } // toString

  /**
   * Asks the token for the key's MODULUS attribute and turns its bit length into whole bytes.
   * Failures to open the session, a bad return code and a missing value are all reported as
   * ChainFactoryException.
   */
  static int getModulusSize(TokenContext tokenContext, Handle key) throws ChainFactoryException
  {
    CryptokiFunctions funcs = tokenContext.getFunctions();
    SessionHandle session;
    try
    {
      session = tokenContext.getSession(false).getHandle();
    }
    catch (CryptokiException e)
    {
      throw new ChainFactoryException("Error opening token session", e);
    }
    // The attribute goes out with a null value, and the result is read back from this same array
    // element after the call, so the call must fill it in place.
    TemplateAttribute[] req =
        { new TemplateAttribute(AttributeType.MODULUS, null) };
    ReturnValue rv = funcs.getAttributeValue(session, key, req);
    // Any non-zero return code counts as failure and is reported together with the return value.
    if (rv.getValue() != 0)
    {
      throw new ChainFactoryException("Error retrieving key modulus size:" + rv);
    }
    BigInteger b = (BigInteger) req[0].getValue();
    // A successful call can still leave the value null, and that case throws instead of yielding a
    // size.
    if (b == null)
    {
      throw new ChainFactoryException("Could not obtain RSA key size");
    }
    // Shifting right by 3 divides the bit length by 8 and drops the remainder: a 2048-bit modulus
    // gives 256, a 1023-bit one gives 127.
    return b.bitLength() >> 3;
  } //getModulusSize

  /**
   * Each subclass hook gets the endConsumer that receives the output and the modulus size in bytes
   * from getModulusSize. The consumer it returns is what goes into the CipherChainFactoryResult.
   */
  public abstract DataConsumer createPrivateEncrypt(TokenContext context,
      DataConsumer endConsumer, Handle key, int keySize, SecureRandom secureRandom)
      throws ChainFactoryException;

  public abstract DataConsumer createPrivateDecrypt(TokenContext context,
      DataConsumer endConsumer, Handle key, int keySize) throws ChainFactoryException;

  public abstract DataConsumer createPublicEncrypt(TokenContext context,
      DataConsumer endConsumer, Handle key, int keySize, SecureRandom secureRandom)
      throws ChainFactoryException;

  public abstract DataConsumer createPublicDecrypt(TokenContext context,
      DataConsumer endConsumer, Handle key, int keySize) throws ChainFactoryException;

  /**
   * The block size and the calculator for a mode get the same modulus byte count as the consumer
   * built for that mode.
   */
  public abstract int getBlockSizeEncrypt(int keySize);

  public abstract int getBlockSizeDecrypt(int keySize);

  public abstract OutputSizeCalculator createOutputSizeCalculatorEncrypt(int keySize);

  public abstract OutputSizeCalculator createOutputSizeCalculatorDecrypt(int keySize);

} // RSACipherChainFactory
