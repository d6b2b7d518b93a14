/*
 * Signs each incoming chunk in a single PKCS#11 sign call after the superclass init, and forwards
 * only the signature to the next consumer. Flush just passes through.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.SignResult;

public class PKCS11SinglePartSignConsumer extends PKCS11SignConsumer {

	public PKCS11SinglePartSignConsumer(/*@ non_null @*/ DataConsumer nextConsumer, /*@ non_null @*/ PKCS11SignParams params) {
		super(nextConsumer,params);
	}

	public void consume(/*@ non_null @*/ ByteBufferRef ref) throws DataConsumerException {
		init();
		/*@ non_null @*/ CryptokiFunctions functions = params.getFunctions();
		/*@ non_null @*/ SignResult sr;
		sr = functions.sign(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		// A nonzero return value ends the chunk with an exception that carries it.
		if (sr.getResult().getValue() != 0) {
			DataConsumerException dataConsumerException = new DataConsumerException("Error during cipher operation :" + sr.getResult());
			dataConsumerException.setRv(sr.getResult());
			throw  dataConsumerException;
		}
		nextConsumer.consume(new ByteBufferRef(sr.getData()));
	}

	public void flush() throws DataConsumerException {
		nextConsumer.flush();
	}

}
