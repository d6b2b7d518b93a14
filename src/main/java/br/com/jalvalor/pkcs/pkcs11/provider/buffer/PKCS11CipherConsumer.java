/*
 * Base for consumers that drive a token cipher operation. It holds the parameters and starts
 * encryption or decryption on the session, depending on whether the mode equals
 * Cipher.ENCRYPT_MODE. Any other mode value starts a decryption.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import javax.crypto.Cipher;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public abstract class PKCS11CipherConsumer extends FilterDataConsumer{


	public final PKCS11CipherParams params;

	public PKCS11CipherConsumer(DataConsumer nextConsumer, PKCS11CipherParams params){
		super(nextConsumer);
		this.params = params;
	}
	
	public void init() throws DataConsumerException {
		CryptokiFunctions functions = params.getFunctions();
		ReturnValue rv;
		if (params.getMode() == Cipher.ENCRYPT_MODE){
			rv = functions.encryptInit(params.getSession(), params.getMechanism(), params.getParams(), params.getKey());
		}else{
			rv = functions.decryptInit(params.getSession(), params.getMechanism(), params.getParams(), params.getKey());
		}
		// A nonzero value means anything other than CKR_OK. The return value is attached so that
		// callers can map it to a specific error.
		if (rv.getValue() != 0L) {
			DataConsumerException dataConsumerException =  new DataConsumerException("Error initializing token " 
					+ " for cipher mode :" + params.getMode() + ". Return value:" + rv);
			dataConsumerException.setRv(rv);
			throw dataConsumerException;
		}
	}
}
