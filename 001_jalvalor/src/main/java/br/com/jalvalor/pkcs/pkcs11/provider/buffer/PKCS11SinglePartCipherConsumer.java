/*
 * Encrypts or decrypts each chunk as a complete single-part operation on a token and forwards the
 * result. Every consume calls the inherited init, then encrypt or decrypt according to the mode,
 * and passes the output on. Flush only flushes downstream, because no operation stays open between
 * chunks.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import javax.crypto.Cipher;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;

import org.apache.log4j.Category;

public class PKCS11SinglePartCipherConsumer extends
		PKCS11CipherConsumer  {
    private static final Category logger;
    static Class loggerClass;

	/**
	 * @param nextConsumer
	 * @param params
	 */
	public PKCS11SinglePartCipherConsumer(DataConsumer nextConsumer, PKCS11CipherParams params) {
		super(nextConsumer, params);
	}
	
	public void consume(ByteBufferRef ref) throws DataConsumerException {
		// init operation
		init();
		
		// The mode from the parameters picks the function; any mode other than encrypt is treated
		// as decrypt.
		CipherResult cr;
		CryptokiFunctions functions=params.getFunctions();
		if(params.getMode() == Cipher.ENCRYPT_MODE) {
			cr=functions.encrypt(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		} else {
			cr=functions.decrypt(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		}
		
		if(cr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error during cipher operation :"+cr.getResult());
		} else {
			ByteBufferRef nRef=new ByteBufferRef(cr.getData());
			if(logger.isDebugEnabled()) {
				logger.debug("forwarding :"+nRef);
			}
			nextConsumer.consume(nRef);
		}
	}


	public void flush() throws DataConsumerException {
		// nothing to do here
		nextConsumer.flush();
	}
    static
    {
        // Resolves this class by name on first load, caches it in loggerClass and names the log4j
        // category after it; a ClassNotFoundException becomes NoClassDefFoundError.
        Class kclass = loggerClass;
        if(kclass == null)
            try
            {
                kclass = Class.forName("br.com.jalvalor.pkcs.pkcs11.provider.buffer.PKCS11SinglePartCipherConsumer");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        loggerClass = kclass;
        logger = Category.getInstance(kclass.getName());
    }
}
