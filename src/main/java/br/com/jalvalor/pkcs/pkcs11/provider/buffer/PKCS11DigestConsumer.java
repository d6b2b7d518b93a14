/*
 * Computes a digest on the token's session, fed one buffer at a time, and passes the finished
 * digest to the next consumer in the chain. The digest operation starts lazily on the first
 * consume or flush. Each consume adds its bytes to that operation. Flush finalizes it, forwards
 * the result and re-arms the lazy start for the next message.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.DigestResult;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;

public class PKCS11DigestConsumer extends FilterDataConsumer{

    
    private PKCS11DigestParams params;
    
    public PKCS11DigestConsumer(DataConsumer nextConsumer, PKCS11DigestParams params){
        super(nextConsumer);
        this.params = params;
        // Set so that the first consume or flush starts the digest operation before any data is
        // sent.
        this.mustInit = true;
    }
    
    public void init() throws DataConsumerException{
    	CryptokiFunctions functions = params.getFunctions();
        // Any nonzero return value counts as failure, and the return value is stored on the
        // exception for callers to inspect.
        ReturnValue rv = functions.digestInit(params.getSession(), params.getMechanism(), params.getParams());
        if (rv.getValue() != 0L) {
        	DataConsumerException dataConsumerException = new DataConsumerException("Error initializing token " 
                        + " for digesting. Return value:" + rv);
        	dataConsumerException.setRv(rv);
        	throw dataConsumerException;
        }
    }

    
    public void consume( ByteBufferRef ref) throws DataConsumerException{
        if (mustInit){
            this.init();
            mustInit = false;
        }
        
        CryptokiFunctions functions = params.getFunctions();
        // Only the bytes from getOffset() up to getLen() of the referenced buffer are digested,
        // not the whole backing array.
        ReturnValue rv = functions.digestUpdate(params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
        if (rv.getValue() != 0L) {
        	DataConsumerException dataConsumerException = new DataConsumerException("Error executing digest " 
        			+ " operation. Return value:" + rv);
        	dataConsumerException.setRv(rv);
        	throw dataConsumerException;
        }
    }

    public void flush() throws DataConsumerException{
        // A flush with no prior consume still starts the operation, so the forwarded result is the
        // digest of zero bytes.
        if (mustInit){
            this.init();
            mustInit = false;
        }
     	CryptokiFunctions functions = params.getFunctions();
    	DigestResult dr = functions.digestFinal(params.getSession()); 
        if (dr.getResult().getValue() != 0L) {
        	DataConsumerException dataConsumerException = new DataConsumerException("Error finalizing digest " 
                    + " operation. Return value:" + dr.getResult());
        	dataConsumerException.setRv(dr.getResult());
        	throw dataConsumerException;
        }
        // The whole digest goes downstream as one buffer, and only then is the next consumer
        // flushed.
        this.nextConsumer.consume(new ByteBufferRef(dr.getData()));
        this.nextConsumer.flush();

        // Re-arms the lazy start so the next consume begins a new digest on the same session.
        mustInit = true;
    }
        
    private boolean mustInit;
}
