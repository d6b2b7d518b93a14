/*
 * Encrypts or decrypts each chunk in a single PKCS#11 call and forwards the result to the next
 * consumer. The superclass init runs before every chunk, and the params object supplies the
 * functions, session and mode. Nothing is held between calls.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;

import javax.crypto.Cipher;

import org.apache.log4j.Category;

public class PKCS11SinglePartCipherConsumer extends PKCS11CipherConsumer {
	private static final Category cat = Category.getInstance(PKCS11SinglePartCipherConsumer.class.getName());
	
	public PKCS11SinglePartCipherConsumer(/*@ non_null @*/ DataConsumer nextConsumer, /*@ non_null @*/ PKCS11CipherParams params) {
		super(nextConsumer, params);
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}

	public void consume(/*@ non_null @*/ ByteBufferRef ref) throws DataConsumerException {
		init();
		
		/*@ non_null @*/ CryptokiFunctions functions = params.getFunctions();
		/*@ non_null @*/ CipherResult cr;
		// Only ENCRYPT_MODE encrypts; any other mode value, such as DECRYPT_MODE, takes the
		// decrypt branch.
		if (params.getMode() == Cipher.ENCRYPT_MODE) {
			cr = functions.encrypt(params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
		} else {
			cr = functions.decrypt(params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
		}
		// On a nonzero return value the chunk's output is dropped, and the exception carries the
		// return value.
		if (cr.getResult().getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error during cipher operation :" + cr.getResult());
			dataConsumerException.setRv(cr.getResult());
			throw  dataConsumerException;
		}
		/*@ non_null @*/ ByteBufferRef res = new ByteBufferRef(cr.getData());
		// The guard keeps the result's string form from being built when debug logging is off.
		if (cat.isDebugEnabled()) {
			cat.debug("forwarding :" + res);
		}
		nextConsumer.consume(res);
	}

	public void flush() throws DataConsumerException {
		nextConsumer.flush();
	}
}
