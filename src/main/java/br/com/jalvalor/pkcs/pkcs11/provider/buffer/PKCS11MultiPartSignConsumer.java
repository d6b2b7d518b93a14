/*
 * Multi-part signing on the token. The first consume after construction or after a flush calls
 * init(), each consume feeds its window to signUpdate, and flush calls signFinal. The signature is
 * passed to the next consumer as one block, followed by a downstream flush. Any nonzero return
 * value raises DataConsumerException carrying it.
 */
package br.com.jalvalor.pkcs.pkcs11.provider.buffer;

import br.com.jalvalor.pkcs.pkcs11.CryptokiFunctions;
import br.com.jalvalor.pkcs.pkcs11.ReturnValue;
import br.com.jalvalor.pkcs.pkcs11.SignResult;

public class PKCS11MultiPartSignConsumer extends PKCS11SignConsumer{

    public PKCS11MultiPartSignConsumer(DataConsumer nextConsumer, PKCS11SignParams params){
        super(nextConsumer, params);
        // Set so that the first consume opens the signing operation.
        this.mustInit = true;
    }

    public void consume( ByteBufferRef ref) throws DataConsumerException{
        if (this.mustInit){
            this.init();
            this.mustInit = false;
        }
        
        CryptokiFunctions functions = params.getFunctions();
        ReturnValue rv = functions.signUpdate(this.params.getSession(), ref.getBuffer(), ref.getOffset(), ref.getLen());
        if (rv.getValue() != 0L) {
        	DataConsumerException dataConsumerException = new DataConsumerException("Error during sign operation :" + rv);
        	dataConsumerException.setRv(rv);
        	throw dataConsumerException;
        }
    }

    /**
     * No mustInit check is done here. The signature is produced from the data fed since the last
     * init.
     */
    public void flush() throws DataConsumerException{
        CryptokiFunctions functions = this.params.getFunctions();
        SignResult sr = functions.signFinal(this.params.getSession());
        if (sr.getResult().getValue() != 0L) {
        	DataConsumerException dataConsumerException =  new DataConsumerException("Error during cipher operation :" 
                    + sr.getResult());
        	dataConsumerException.setRv(sr.getResult());
        	throw dataConsumerException;
        }
        this.nextConsumer.consume(new ByteBufferRef(sr.getData()));
        this.nextConsumer.flush();

        // Re-armed only on success. If signFinal fails, the exception leaves the flag false.
        this.mustInit = true;
    }
    
    private boolean mustInit;
}
