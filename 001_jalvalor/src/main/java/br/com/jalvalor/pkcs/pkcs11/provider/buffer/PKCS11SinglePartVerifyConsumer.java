/*
 * Verifies a signature with a single-part call over data buffered from consume. consume stores a
 * copy of the chunk and flush does nothing. verify starts a verify operation, checks the kept data
 * against the given signature, and returns false only for the invalid-signature code.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public class PKCS11SinglePartVerifyConsumer extends PKCS11VerifyConsumer {
	private ByteBufferRef data;

	public PKCS11SinglePartVerifyConsumer(PKCS11SignParams params) {
		super(params);
	}

	/**
	 * Each call replaces the kept copy, so verify covers only the latest chunk.
	 */
	public void consume(ByteBufferRef ref) throws DataConsumerException {
        
        // keep complete copy ref with buffer, since we don't know how
        // this array will be reused
		data=ref.copy();
	}

	public void flush() {
	}
    
    public boolean verify(ByteBufferRef ref) throws DataConsumerException {
        init();
        
        ReturnValue v=params.getFunctions().verify(params.getSession(),data.getBuffer(),data.getOffset(),data.getLen(),ref.extractContents());
        
        // 192 = CKR_SIGNATURE_INVALID
        if(v.getValue()==192L) {
            return false;
        } else if(v.getValue()!=0L) {
            throw new DataConsumerException("Error during verify peration :"+v);
        }
        
        return true;
    }

}
