/*
 * Runs a multi-part encrypt or decrypt on a token, chosen by the cipher mode in the parameters.
 * The first consume of a round calls the inherited init, and each consume sends its chunk through
 * encryptUpdate or decryptUpdate and forwards whatever the token returns. Flush calls the matching
 * final function, forwards any remaining bytes, flushes downstream and re-arms init.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import javax.crypto.Cipher;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;

public class PKCS11MultiPartCipherConsumer extends PKCS11CipherConsumer {
	private boolean needsInit;
	
	
	/**
	 * @param nextConsumer
	 * @param params
	 */
	public PKCS11MultiPartCipherConsumer(DataConsumer nextConsumer,
			PKCS11CipherParams params) {
		super(nextConsumer,params);
		needsInit=true;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#consume(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public void consume(ByteBufferRef ref) throws DataConsumerException {
		// Only the lazy-init check is locked; the update call below runs outside the lock.
		synchronized(this) {
			if(needsInit) {
				super.init();
				needsInit=false;
			}
		}
		
		CipherResult cr;
		CryptokiFunctions functions=params.getFunctions();
		if(params.getMode() == Cipher.ENCRYPT_MODE) {
			cr=functions.encryptUpdate(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		} else {
			cr=functions.decryptUpdate(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		}
		if(cr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error during cipher operation :"+cr.getResult());
		}
		
		nextConsumer.consume(new ByteBufferRef(cr.getData()));
	
	}

	public synchronized void flush() throws DataConsumerException {
		// No consume since the last flush means no operation was started on the token, so the
		// final call is skipped and only the downstream flush happens.
		if(needsInit) {
			nextConsumer.flush();
			return;
		}
		
		CipherResult cr=null;
		CryptokiFunctions functions=params.getFunctions();
		if(params.getMode() == Cipher.ENCRYPT_MODE) {
			cr=functions.encryptFinal(params.getSession());
		} else {
			cr=functions.decryptFinal(params.getSession());
		}
		
		if(cr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error during cipher operation :"+cr.getResult());
		} else {
			byte[] data=cr.getData();
			// Final output can be null or empty; only non-empty output is forwarded downstream.
			if(data!=null && data.length>0) {
				nextConsumer.consume(new ByteBufferRef(cr.getData()));
			}
		}
		nextConsumer.flush();
		needsInit=true;
	}

}
