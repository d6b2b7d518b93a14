/*
 * Signs each incoming chunk with PKCS#11 sign-recover on the token and forwards the recovered
 * signature to the next consumer. Every consume call starts a new sign-recover operation from the
 * session, mechanism, parameters and key in the params object, then signs the whole chunk in one
 * call.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SignResult;

public class PKCS11SignRecoverConsumer extends FilterDataConsumer {
	/*@ non_null */ private final PKCS11SignRecoverParams params;

	public PKCS11SignRecoverConsumer(/*@ non_null */ DataConsumer nextConsumer, /*@ non_null */ PKCS11SignRecoverParams params) {
		super(nextConsumer);
		this.params = params;
		//@ set \key_invariant = true;
		//@ assert \invariant();
	}
	
	public void consume(/*@ non_null @*/ ByteBufferRef buf) throws DataConsumerException {
		/*@ non_null @*/ CryptokiFunctions funcs = params.getFunctions();
		/*@ non_null @*/ ReturnValue rv = funcs.signRecoverInit(
				params.getSession(),
				params.getMechanism(),
				params.getParams(),
				params.getKey());
 
		// Any nonzero return value stops the chunk before signing; the return value is attached to
		// the exception so callers can read the token's error code.
		if (rv.getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error initializing token for sign recover:" + rv);
			dataConsumerException.setRv(rv);
			throw dataConsumerException;
		}
		/*@ non_null @*/ SignResult res = funcs.signRecover(
				params.getSession(),
				buf.getBuffer(),
				buf.getOffset(),
				buf.getLen());
		if (res.getResult().getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error executing sign recover:" + res.getResult());
			dataConsumerException.setRv(res.getResult());
			throw dataConsumerException;
		}
		/*@ non_null @*/ ByteBufferRef ref = new ByteBufferRef(res.getData());
		nextConsumer.consume(ref);
	}

	/**
	 * Nothing is buffered here, so flushing only passes the request to the next stage.
	 */
	public void flush() throws DataConsumerException {
		nextConsumer.flush();
	}
}
