/*
 * Signs each chunk on its own: every consume starts a sign operation through the inherited init,
 * calls the single-part sign on that chunk and forwards the signature. Two consumes therefore
 * yield two independent signatures, and flush only passes through downstream.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.SignResult;

public class PKCS11SinglePartSignConsumer extends PKCS11SignConsumer {
	/**
	 * @param nextConsumer
	 * @param params
	 */
	public PKCS11SinglePartSignConsumer(DataConsumer nextConsumer,
			PKCS11SignParams params) {
		super(nextConsumer,params);
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#consume(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public void consume(ByteBufferRef ref) throws DataConsumerException {
		// Needed on every call because the single-part sign closes the operation on the token.
		init();
	
		SignResult sr=params.getFunctions().sign(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		if(sr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error during cipher operation :"+sr.getResult());
		}
		
		ByteBufferRef nRef=new ByteBufferRef(sr.getData());
		nextConsumer.consume(nRef);
	
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#flush()
	 */
	public void flush() throws DataConsumerException {
		nextConsumer.flush();

	}

}
