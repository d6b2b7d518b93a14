/*
 * Signs a stream of chunks on a token as one multi-part operation. The first consume of a round
 * calls the inherited signInit, and each consume passes its chunk to signUpdate without forwarding
 * anything. Flush calls signFinal, sends the signature to the next consumer, flushes it and
 * re-arms init.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SignResult;

public class PKCS11MultiPartSignConsumer extends PKCS11SignConsumer {
	/**
	 * Starts true so the first consume begins a signing operation; flush resets it after the
	 * signature is produced.
	 */
	private boolean needsInit=true;
	/**
	 * @param nextConsumer
	 * @param params
	 */
	public PKCS11MultiPartSignConsumer(DataConsumer nextConsumer,
			PKCS11SignParams params) {
		super(nextConsumer,params);
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#consume(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public void consume(ByteBufferRef ref) throws DataConsumerException {
		if(needsInit) {
			init();
			needsInit=false;
		}
		
		ReturnValue v=params.getFunctions().signUpdate(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		if(v.getValue()!=0L) {
			throw new DataConsumerException("Error during sign operation :"+v);
		}
	
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#flush()
	 */
	public void flush() throws DataConsumerException {
		SignResult sr=params.getFunctions().signFinal(params.getSession());
		if(sr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error during cipher operation :"+sr.getResult());
		}
		
		nextConsumer.consume(new ByteBufferRef(sr.getData()));
		nextConsumer.flush();
		
		needsInit=true;
		
	}

}
