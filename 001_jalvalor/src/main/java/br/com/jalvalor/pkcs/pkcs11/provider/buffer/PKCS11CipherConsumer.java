/*
 * Base for consumers that run a PKCS#11 cipher operation, holding the session, mechanism,
 * parameters and key in one params object. init must run before data is processed so that the
 * token operation is started.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public abstract class PKCS11CipherConsumer extends FilterDataConsumer {
	
	public final PKCS11CipherParams params;
	
	public PKCS11CipherConsumer(
		DataConsumer nextConsumer,
		PKCS11CipherParams params
	) {
		super ( nextConsumer );
		this.params = params;
	}
	
	public void init(
	) throws DataConsumerException {
		CryptokiFunctions cryptokiImpl = this.params.getFunctions();
		
		ReturnValue rv;
		// mode 1 = encrypt, otherwise decrypt
		if( this.params.getMode() == 1){
			rv = cryptokiImpl.encryptInit( this.params.getSession(), this.params.getMechanism(), this.params.getParams(), this.params.getKey() );
		}
		else{
			rv = cryptokiImpl.decryptInit( this.params.getSession(), this.params.getMechanism(), this.params.getParams(), this.params.getKey() );
		}
		  
		// A return value of 0 is CKR_OK in PKCS#11; any other code is turned into a
		// DataConsumerException that reports the mode and the code.
		if ( rv.getValue() != 0L ) {
			throw new DataConsumerException( "Error initializing token  for cipher mode :" + this.params.getMode() + ". Return value:" + rv );
		}
	} 	
}
