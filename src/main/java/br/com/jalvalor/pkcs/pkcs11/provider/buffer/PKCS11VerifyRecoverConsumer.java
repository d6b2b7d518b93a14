/*
 * Runs PKCS#11 verify-recover on each incoming chunk and forwards the recovered data to the next
 * consumer. Every consume call starts a new verify-recover operation from the session, mechanism,
 * parameters and key in the params object.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CipherResult;
import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

/**
 * @invariant true; 
 */
public class PKCS11VerifyRecoverConsumer extends FilterDataConsumer {
	/*@ non_null @*/ private final PKCS11SignRecoverParams params;

	public PKCS11VerifyRecoverConsumer(/*@ non_null */ DataConsumer nextConsumer, /*@ non_null */ PKCS11SignRecoverParams params) {
		super(nextConsumer);
		this.params = params;
		//@ set \key_invariant = true;
	}
	
	public void consume(/*@ non_null @*/ ByteBufferRef buf) throws DataConsumerException {
		/*@ non_null @*/ CryptokiFunctions funcs = params.getFunctions();
		/*@ non_null @*/ ReturnValue rv = funcs.verifyRecoverInit(
				params.getSession(),
				params.getMechanism(),
				params.getParams(),
				params.getKey());
 
		// Here the exception carries only the message; no return value is set on it.
		if (rv.getValue() != 0) {
			throw new DataConsumerException("Error initializing token for sign recover:" + rv);
		}
		/*@ non_null @*/ CipherResult res = funcs.verifyRecover(
				params.getSession(),
				buf.extractCompleteArray());
		if (res.getResult().getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error executing sign recover:" + res.getResult());
			dataConsumerException.setRv(res.getResult());
			throw dataConsumerException;
		}
		/*@ non_null @*/ ByteBufferRef ref = new ByteBufferRef(res.getData());
		nextConsumer.consume(ref);
	}

	public void flush() throws DataConsumerException {
		nextConsumer.flush();
	}
}
