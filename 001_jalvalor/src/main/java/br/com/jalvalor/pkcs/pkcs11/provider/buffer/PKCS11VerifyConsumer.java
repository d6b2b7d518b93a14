/*
 * Base for verification consumers, which end a chain instead of forwarding. It holds the token
 * parameters and starts a verify operation with the configured mechanism, parameters and key,
 * throwing on a nonzero return code.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

abstract public class PKCS11VerifyConsumer implements DataConsumer, SignatureVerifier {
	public final PKCS11SignParams params;

	public PKCS11VerifyConsumer(PKCS11SignParams params) {
		super();
		this.params=params;
	}
	
	public void init() throws DataConsumerException {
		ReturnValue rv=params.getFunctions().verifyInit(params.getSession(),params.getMechanism(),params.getParams(),params.getKey());
		
		if(rv.getValue()!=0L) {
			throw new DataConsumerException("Error initializing token  for verification. Return value:"+rv);
		}
	}

}
