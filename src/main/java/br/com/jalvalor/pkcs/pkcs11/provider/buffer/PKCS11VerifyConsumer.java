/*
 * Base for verifying consumers. Unlike the sign consumer it is not a filter and has no next
 * consumer; it implements DataConsumer and SignatureVerifier directly. It reuses PKCS11SignParams
 * for the session, mechanism, parameters and key, and init() starts verification through
 * verifyInit.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

/**
 * @invariant true;  
 */
public abstract class PKCS11VerifyConsumer implements DataConsumer, SignatureVerifier {
	/*@ non_null @*/ public final PKCS11SignParams params;
	
	public PKCS11VerifyConsumer(/*@ non_null @*/ PKCS11SignParams params) {
		this.params = params;
		//@ set \key_invariant = true ;
		//@ assert \invariant();
	}
	
	public void init() throws DataConsumerException {
		/*@ non_null @*/ CryptokiFunctions functions = params.getFunctions();
		/*@ non_null @*/ ReturnValue rv = functions.verifyInit(
								params.getSession(),
								params.getMechanism(),
								params.getParams(),
								params.getKey());
		// A non-zero code aborts with the ReturnValue attached to the exception.
		if (rv.getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error initializing token  for verification. Return value:" + rv);
			dataConsumerException.setRv(rv);
			throw dataConsumerException;
		}
	}
}
