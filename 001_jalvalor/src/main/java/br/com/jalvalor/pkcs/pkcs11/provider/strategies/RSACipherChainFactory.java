/*
 * Builds the RSA cipher chain for a token key. createChain first reads the key's modulus length in
 * bytes from the token. It then picks the public or private branch from the object class passed as
 * type, and the encrypt or decrypt branch from the cipher mode. Each branch calls the abstract
 * hooks a subclass supplies: one builds the DataConsumer that does the work ahead of the given
 * next consumer, and two give the output-size calculator and input block size for that modulus.
 * The three results are packed into a CipherChainFactoryResult. The overloads that take algorithm
 * parameters always throw, so RSA chains are built only without parameters.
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

/**
 * Subclasses implement the eight abstract hooks. This class keeps no instance state, so everything
 * a chain needs is passed in or read from the token on each call.
 */
public abstract class RSACipherChainFactory implements CipherChainFactory {
	private static final Category LOG = Category.getInstance(RSACipherChainFactory.class.getName());
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactory#createChain(br.com.jalvalor.pkcs.pkcs11.provider.TokenContext, br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer, int, br.com.jalvalor.pkcs.pkcs11.Handle, int, java.security.SecureRandom)
     */
    public  CipherChainFactoryResult createChain(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final int mode,
        final Handle keyHandle,
        final int type,
        final SecureRandom random) throws ChainFactoryException 
    {
        // The modulus is read before the key class is checked, so a failing token read raises
        // ChainFactoryException even for a type the default branch would reject.
        final int modulusSize = getModulusSize(tokenContext, keyHandle);
        switch (type) {
            // CKO_PUBLIC_KEY
            case 2:
                return createPublicChain(
                    tokenContext, 
                    multiplexer, 
                    mode, 
                    keyHandle, 
                    modulusSize, 
                    random);
                
            // CKO_PRIVATE_KEY
            case 3:
                return createPrivateChain(
                    tokenContext, 
                    multiplexer, 
                    mode, 
                    keyHandle, 
                    modulusSize, 
                    random);
                
            // Any object class other than 2 or 3 lands here, not only secret keys as the message
            // says.
            default:
                throw new ChainFactoryException("Secret Keys are not supported on RSA");
        }        
    }
  
    /**
     * Private-key branch, with the same shape as createPublicChain but calling the private hooks.
     * For example, ENCRYPT_MODE with a 128-byte modulus yields createPrivateEncrypt's consumer,
     * createOutputSizeCalculatorEncrypt(128) and getBlockSizeEncrypt(128).
     */
    private CipherChainFactoryResult createPrivateChain(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final int mode,
        final Handle keyHandle,
        final int modulusSize,
        final SecureRandom random) throws ChainFactoryException 
    {
        OutputSizeCalculator calculator;
        DataConsumer   buffer;
        int            inputSize;
        
        switch (mode) {
            case Cipher.ENCRYPT_MODE:
                // Only the encrypt hooks receive the SecureRandom; the decrypt hooks take none.
                buffer = createPrivateEncrypt(tokenContext, multiplexer, keyHandle, modulusSize, random);
                calculator = createOutputSizeCalculatorEncrypt(modulusSize);
                inputSize = getBlockSizeEncrypt(modulusSize);
                break;

            case Cipher.DECRYPT_MODE:
                buffer = createPrivateDecrypt(tokenContext, multiplexer, keyHandle, modulusSize);
                calculator = createOutputSizeCalculatorDecrypt(modulusSize);
                inputSize = getBlockSizeDecrypt(modulusSize);
                break;

            // Only ENCRYPT_MODE and DECRYPT_MODE are accepted; WRAP_MODE, UNWRAP_MODE and any
            // other value fail here.
            default:
                throw new ChainFactoryException("Unsupported cipher mode:" + mode);
        }
                
        // The consumer, calculator and block size all derive from the same modulusSize, so they
        // agree with one another for this key.
        return new CipherChainFactoryResult(
            buffer,
            calculator,
            inputSize); 
    }
    
    
    /**
     * Public-key branch, mirroring createPrivateChain with the public hooks. Mode handling and the
     * failure on other modes are the same.
     */
    private CipherChainFactoryResult createPublicChain(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final int mode,
        final Handle keyHandle,
        final int modulusSize,
        final SecureRandom random) throws ChainFactoryException 
    {
        DataConsumer   buffer;
        OutputSizeCalculator calculator;
        int            inputSize;
       
        switch (mode) {
            case Cipher.ENCRYPT_MODE:
                buffer = createPublicEncrypt(tokenContext, multiplexer, keyHandle, modulusSize, random);
                calculator = createOutputSizeCalculatorEncrypt(modulusSize);
                inputSize = getBlockSizeEncrypt(modulusSize);
                break;

            case Cipher.DECRYPT_MODE:
                buffer = createPublicDecrypt(tokenContext, multiplexer, keyHandle, modulusSize);
                calculator = createOutputSizeCalculatorDecrypt(modulusSize);
                inputSize = getBlockSizeDecrypt(modulusSize);
                break;

            default:
                throw new ChainFactoryException("Unsupported cipher mode:" + mode);
        }
        
        return new CipherChainFactoryResult(
            buffer,
            calculator,
            inputSize);            
    }
    
    /**
     * @param tokenContext The token context to be used.
     * @param multiplexer The next element of the chain beeing constructed.
     * @param keyHandle The handle of the key used for creating the chain.
     * @param modulusSize The size of the modulus of the RSA key
     * @param random The SecureRandom object used to construct instances of objects.
     * @return The data consumer performing the encryption operation.
     * @throws ChainFactoryException
     */
    public abstract DataConsumer createPrivateEncrypt(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final Handle keyHandle,
        final int modulusSize,
        final SecureRandom random) throws ChainFactoryException;
    
    /**
     * Builds the consumer that decrypts with a private key handle ahead of multiplexer; unlike the
     * encrypt hooks it gets no SecureRandom.
     */
    public abstract DataConsumer createPrivateDecrypt(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final Handle keyHandle,
        final int modulusSize) throws ChainFactoryException;
    
    /**
     * Counterpart of createPrivateEncrypt for a public key handle, receiving the modulus length in
     * bytes as computed by getModulusSize.
     */
    public abstract DataConsumer createPublicEncrypt(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final Handle keyHandle,
        final int modulusSize,
        final SecureRandom random) throws ChainFactoryException;
    
    public abstract DataConsumer createPublicDecrypt(
        final TokenContext tokenContext,
        final DataConsumer multiplexer,
        final Handle keyHandle,
        final int modulusSize) throws ChainFactoryException;
    
    /**
     * Input block size for encryption given the modulus length in bytes; it becomes the input size
     * stored in CipherChainFactoryResult.
     */
    public abstract int getBlockSizeEncrypt(final int modulusSize);
    
    public abstract int getBlockSizeDecrypt(final int modulusSize);

    /**
     * Both calculators receive the modulus length in bytes, the same value passed to the consumer
     * hooks.
     */
    public abstract OutputSizeCalculator createOutputSizeCalculatorEncrypt(final int modulusSize);
    
    public abstract OutputSizeCalculator createOutputSizeCalculatorDecrypt(final int modulusSize);
    
    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactory#createChain(br.com.jalvalor.pkcs.pkcs11.provider.TokenContext, br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer, int, br.com.jalvalor.pkcs.pkcs11.Handle, int, java.security.spec.AlgorithmParameterSpec, java.security.SecureRandom)
     */
    public CipherChainFactoryResult createChain(
        TokenContext tokenContext, 
        DataConsumer chain,
        int mode, 
        Handle keyHandle, 
        int keyType, 
        AlgorithmParameterSpec params, 
        SecureRandom random) 
    throws ChainFactoryException 
    {
        // RSA chains take no parameters, so both parameterised overloads always fail, whatever the
        // arguments.
        throw new ChainFactoryException("RSA does not supported parameters");        
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactory#createChain(br.com.jalvalor.pkcs.pkcs11.provider.TokenContext, br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer, int, br.com.jalvalor.pkcs.pkcs11.Handle, int, java.security.AlgorithmParameters, java.security.SecureRandom)
     */
    public CipherChainFactoryResult createChain(
        TokenContext tokenContext, 
        DataConsumer chain,
        int mode, 
        Handle keyHandle, 
        int keyType, 
        AlgorithmParameters params, 
        SecureRandom random) 
    throws ChainFactoryException 
    {
        throw new ChainFactoryException("RSA does not supported parameters");        
    }

    /* (non-Javadoc)
     * @see br.com.jalvalor.pkcs.pkcs11.provider.CipherChainFactory#toString(java.lang.StringBuffer, java.lang.String)
     */
    public void toString(StringBuffer buffer, String indent) {
        // Prints only the simple name of the runtime subclass. For "a.b.Foo", lastIndexOf gives 3
        // and the output is "[Foo]"; a name with no dot keeps its full text. The indent argument
        // is not used.
        String clsName = this.getClass().getName();
        int idx;        
        if ((idx = clsName.lastIndexOf('.')) > 0) {
            clsName = clsName.substring(idx+1);
        }
        buffer.append("[" + clsName + "]");
    }

    
    /**
     * Delegates to toString(StringBuffer, String) with an empty indent.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        toString(buffer, "");
        return buffer.toString();
    }
    
    /**
     * Reads the key's MODULUS attribute through a token session and returns its length in whole
     * bytes. The template is sent with a null value for the call to fill in. A return code other
     * than 0 (CKR_OK in PKCS#11), or a modulus still null after the call, becomes a
     * ChainFactoryException.
     */
    static int getModulusSize(TokenContext tokenContext, Handle handle) throws ChainFactoryException {
        final CryptokiFunctions functions = tokenContext.getFunctions();
        final SessionHandle session;
        
        try {
            // Session failures are wrapped so that callers only ever see ChainFactoryException.
            session = tokenContext.getSession(false).getHandle();
        }
        catch (CryptokiException err) {
            throw new ChainFactoryException("Error opening token session", err);
        }
        TemplateAttribute[] attributes = new TemplateAttribute[] {
            new TemplateAttribute(AttributeType.MODULUS, null)
        };
        
        ReturnValue rc = functions.getAttributeValue(session, handle, attributes);
        if (rc.getValue() != 0) {
            throw new ChainFactoryException("Error retrieving key modulus size:" + rc);
        }
        
        BigInteger modulus = ((BigInteger) attributes[0].getValue());
        if (modulus == null) {
            throw new ChainFactoryException("Could not obtain RSA key size");
        }
        // Shifting right by 3 is integer division by 8: a 2048-bit modulus gives 256 bytes, a
        // 1024-bit one 128.
        return modulus.bitLength() >> 3;
    }

}
