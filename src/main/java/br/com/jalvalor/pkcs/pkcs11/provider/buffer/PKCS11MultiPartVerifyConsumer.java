/*
 * Verifies a signature over data that arrives in parts. Each consume sends one buffer to the
 * token's verify operation, which is started lazily by the inherited init on the first consume.
 * Flush does nothing. Verify finishes the operation with the given signature, returning true or
 * false or throwing, and re-arms the lazy start for another message.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

import org.apache.log4j.Category;

public class PKCS11MultiPartVerifyConsumer extends PKCS11VerifyConsumer{

    private static final Category cat;
    static {
        cat = Category.getInstance(PKCS11MultiPartVerifyConsumer.class.getName());
    }

    public PKCS11MultiPartVerifyConsumer(PKCS11SignParams params){
        super(params);
        this.mustInit = true;
    }
    
    public void consume( ByteBufferRef ref) throws DataConsumerException{
        if (this.mustInit){
            this.init();
            this.mustInit = false;
        }
        
        CryptokiFunctions functions = this.params.getFunctions();
        // Only the window given by the ref's offset and length is sent for verification.
        ReturnValue rv = functions.verifyUpdate(this.params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
        if (rv.getValue() != 0L) {
        	DataConsumerException dataConsumerException = new DataConsumerException("Error during verify peration :" + rv);
        	dataConsumerException.setRv(rv);
        	throw dataConsumerException;
        }
    }
    
    /**
     * Left empty because finishing a verification needs the signature, which only verify receives.
     */
    public void flush() {
    }

    public boolean verify(ByteBufferRef sigBuf) throws DataConsumerException {
        CryptokiFunctions functions = this.params.getFunctions();
        // The signature bytes come out of the ref with extractContents before being passed to
        // verifyFinal.
        ReturnValue rv = functions.verifyFinal(this.params.getSession(), sigBuf.extractContents());
        // 0xC0: CKR_SIGNATURE_INVALID
        if (rv.getValue() == 192L){
        	cat.warn("signature invalid");
            // An invalid signature ends the operation normally, so the next consume starts a new
            // verification.
            this.mustInit = true;
            return false;
        }
        // Any other nonzero code is raised as an error, with the return value attached to the
        // exception.
        if (rv.getValue() != 0L){
        	cat.warn("signature error");
        	DataConsumerException dataConsumerException =  new DataConsumerException("Error during verify operation :" + rv);
        	dataConsumerException.setRv(rv);
            throw dataConsumerException;
        }
        this.mustInit = true;
        return true;
    }

    private boolean mustInit;
    
}
