/*
 * Feeds byte chunks into a token digest operation on the session held by the params, starting the
 * operation lazily on the first consume or flush. flush finishes the digest, hands the digest
 * bytes to the next consumer and flushes it, then re-arms needsInit so the following chunk opens a
 * fresh digest; a flush with no prior data still initializes and yields the digest of empty input.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.DigestResult;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public class PKCS11DigestConsumer extends FilterDataConsumer {
	/**
	 * True whenever no digest is active on the session: set at construction and after each
	 * completed flush, cleared once init succeeds.
	 */
	private boolean needsInit;
	private PKCS11DigestParams params;

	public PKCS11DigestConsumer(DataConsumer nextConsumer, PKCS11DigestParams params) {
		super(nextConsumer);
		this.params=params;
		this.needsInit=true;
	}
	
	public void init() throws DataConsumerException {
		ReturnValue rv=params.getFunctions().digestInit(params.getSession(),params.getMechanism(),params.getParams());
		
		if(rv.getValue()!=0L) {
			throw new DataConsumerException("Error initializing token  for digesting. Return value:"+rv);
		}
	}

	public void consume(ByteBufferRef ref) throws DataConsumerException {
		// needsInit is cleared only after init returns, so a failed init is retried on the next
		// call.
		if(needsInit) {
			init();
			needsInit=false;
		}
		
		ReturnValue rv=params.getFunctions().digestUpdate(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		if(rv.getValue()!=0L) {
			throw new DataConsumerException("Error executing digest " +
					" operation. Return value:"+rv);
		} 
	}

	public void flush() throws DataConsumerException {
		if(needsInit) {
			init();
			needsInit=false;
		}
		DigestResult dr=params.getFunctions().digestFinal(params.getSession());
		if(dr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error finalizing digest " +
					" operation. Return value:"+dr.getResult());
		}
		// The digest is forwarded before needsInit is reset, so an exception here leaves needsInit
		// false with the token digest already finalized.
		nextConsumer.consume(new ByteBufferRef(dr.getData()));
		nextConsumer.flush();
		this.needsInit=true;
	}
}
