/*
 * Verifies a signature over data held by this consumer. Consume stores a copy of the latest chunk.
 * Verify then sends that chunk and the given signature to the token in one PKCS#11 verify call.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public class PKCS11SinglePartVerifyConsumer extends PKCS11VerifyConsumer {
	/*@ non_null */ private ByteBufferRef lastBlock;

	public PKCS11SinglePartVerifyConsumer(PKCS11SignParams params) {
		super(params);
	}
	
	public void consume(/*@ non_null @*/ ByteBufferRef ref) throws DataConsumerException {
		// Each call replaces the stored copy, so only the most recent chunk is verified. If two
		// chunks arrive, the first is discarded.
		lastBlock  = ref.copy();
	}

	/**
	 * There is no next stage, and the data stays in lastBlock until verify uses it.
	 */
	public void flush() {
	}

	public boolean verify(/*@ non_null @*/ ByteBufferRef sigBuf) throws DataConsumerException {
		init();
		/*@ non_null @*/ CryptokiFunctions functions = params.getFunctions();
		/*@ non_null @*/ ReturnValue rv = functions.verify(
								params.getSession(),
								lastBlock.getBuffer(),
								lastBlock.getOffset(),
								lastBlock.getLen(),
								sigBuf.extractContents());
		// CKR_SIGNATURE_INVALID
		if (rv.getValue() == 0xC0) {
			// An invalid signature is a normal false result, not an exception.
			return false;
		}
		// Every other nonzero code is a real error and is thrown with its return value.
		if (rv.getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error during verify peration :" + rv);
			dataConsumerException.setRv(rv);
			throw  dataConsumerException;
		}
		return true;
	}

}
