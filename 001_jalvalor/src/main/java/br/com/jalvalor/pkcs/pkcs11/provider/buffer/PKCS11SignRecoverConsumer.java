/*
 * Performs a single-part sign-with-recovery on each chunk it receives. Every consume starts a new
 * operation with signRecoverInit and immediately calls signRecover on that chunk, so each chunk
 * yields its own output, which is forwarded to the next consumer. Flush only passes through.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SignResult;

public class PKCS11SignRecoverConsumer extends FilterDataConsumer {
	private final PKCS11SignRecoverParams params;
	
	public PKCS11SignRecoverConsumer(DataConsumer nextConsumer, PKCS11SignRecoverParams params) {
		super(nextConsumer);
		this.params=params;
	}

	/* (non-Javadoc)
	 * @see br.com.jalvalor.pkcs.pkcs11.provider.buffer.DataConsumer#consume(br.com.jalvalor.pkcs.pkcs11.provider.buffer.ByteBufferRef)
	 */
	public void consume(ByteBufferRef ref) throws DataConsumerException {
		CryptokiFunctions f=params.getFunctions();
		// Init is repeated for every chunk because the single-part call ends the operation on the
		// token, leaving none open for the next chunk.
		ReturnValue rv=f.signRecoverInit(params.getSession(),params.getMechanism(),params.getParams(),params.getKey());
		if(rv.getValue()!=0L) {
			throw new DataConsumerException("Error initializing token for sign recover:"+rv);
		}
		
		SignResult sr=f.signRecover(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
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
