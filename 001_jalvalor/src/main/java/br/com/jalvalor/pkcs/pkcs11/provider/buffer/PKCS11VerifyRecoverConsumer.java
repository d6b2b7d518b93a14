/*
 * Performs a single-part verify-with-recovery on each chunk and forwards the recovered data. Every
 * consume starts a fresh operation with verifyRecoverInit, passes the chunk's bytes to
 * verifyRecover, and wraps the returned data for the next consumer. Flush only passes through.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public class PKCS11VerifyRecoverConsumer extends FilterDataConsumer {
	private final PKCS11SignRecoverParams params;
	
	public PKCS11VerifyRecoverConsumer(DataConsumer nextConsumer, PKCS11SignRecoverParams params) {
		super(nextConsumer);
		this.params=params;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#consume(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public void consume(ByteBufferRef ref) throws DataConsumerException {
		CryptokiFunctions f=params.getFunctions();
		ReturnValue rv=f.verifyRecoverInit(params.getSession(),params.getMechanism(),params.getParams(),params.getKey());
		if(rv.getValue()!=0L) {
			throw new DataConsumerException("Error initializing token for sign recover:"+rv);
		}
		
		// Unlike the other consumers, the chunk goes to the token as an array from
		// extractCompleteArray rather than as buffer, offset and length.
		CipherResult sr=f.verifyRecover(params.getSession(),ref.extractCompleteArray());
		if(sr.getResult().getValue()!=0L) {
			throw new DataConsumerException("Error executing sign recover:"+sr.getResult());
		}
		ByteBufferRef outRef=new ByteBufferRef(sr.getData());
		nextConsumer.consume(outRef);
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#flush()
	 */
	public void flush() throws DataConsumerException {
		nextConsumer.flush();
	}

}
