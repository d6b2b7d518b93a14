/*
 * Streams data into a multi-part token verify operation, starting it lazily on the first consume
 * through the inherited init. flush does nothing, so verify must be called with the signature to
 * finish the operation and get the outcome.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

import org.apache.log4j.Category;

public class PKCS11MultiPartVerifyConsumer extends PKCS11VerifyConsumer {
    private static final Category log=Category.getInstance(PKCS11MultiPartVerifyConsumer.class.getName());
    private boolean needsInit=true;

	public PKCS11MultiPartVerifyConsumer(PKCS11SignParams params) {
		super(params);
	}

	public void consume(ByteBufferRef ref) throws DataConsumerException {
        if(needsInit) {
            init();
            needsInit=false;
        }
        
		ReturnValue v=params.getFunctions().verifyUpdate(params.getSession(),ref.getBuffer(),ref.getOffset(),ref.getLen());
		if(v.getValue()!=0L) {
			// needsInit is left false on this error, so later chunks go to the same operation
			// without a new init.
			throw new DataConsumerException("Error during verify peration :"+v);
		}
	}

	/**
	 * Intentionally empty: finishing a verify requires the signature, which only verify receives.
	 */
	public void flush() {
	} 
    
    public boolean verify(ByteBufferRef ref) throws DataConsumerException {
        // Returns false on an invalid signature, throws on any other nonzero code and returns true
        // on zero; needsInit is re-armed in the first and last cases but not when it throws.
        ReturnValue v=params.getFunctions().verifyFinal(params.getSession(),ref.extractContents());
        // 192 = CKR_SIGNATURE_INVALID
        if(v.getValue()==192L) {
            log.warn("signature invalid");
            needsInit=true;
            return false;
        } else if(v.getValue()!=0L) {
            log.warn("signature error");
            throw new DataConsumerException("Error during verify operation :"+v);
        }
        
        needsInit=true;
        
        return true;
    }
}
