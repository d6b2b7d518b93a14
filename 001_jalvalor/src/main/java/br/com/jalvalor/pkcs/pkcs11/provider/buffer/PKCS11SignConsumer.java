/*
 * Base for signing filters: holds the shared token parameters and starts a sign operation with the
 * configured mechanism, mechanism parameters and key, turning any nonzero return code into a
 * DataConsumerException.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

abstract public class PKCS11SignConsumer extends FilterDataConsumer {
	public final PKCS11SignParams params;

	public PKCS11SignConsumer(DataConsumer nextConsumer, PKCS11SignParams params) {
		super(nextConsumer);
		this.params=params;
	}
	
	public void init() throws DataConsumerException {
		ReturnValue v=
            params.getFunctions().signInit(params.getSession(),params.getMechanism(),params.getParams(),params.getKey());
		if(v.getValue()!=0L) {
			throw new DataConsumerException("Error initializing token  for signing. Return value:"+v);
		}
	}

}
